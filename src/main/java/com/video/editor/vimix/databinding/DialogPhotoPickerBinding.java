/*
 * Wraps the photo-picker dialog layout so callers can reach its album spinner, list, progress bar
 * and nested toolbar as typed fields instead of repeating view lookups. Both inflate overloads end
 * in bind, and callers holding an already inflated view can call bind directly. bind checks every
 * required child and stops at the first one it cannot find, reporting that view's resource name.
 */
package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.video.editor.vimix.R;

public final class DialogPhotoPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatSpinner albums;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ViewToolbarBinding toolbar;

  /**
   * Private, so bind is the only way to get an instance, and every field is filled only after its
   * view has been found.
   */
  private DialogPhotoPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatSpinner albums, @NonNull RecyclerView list, @NonNull ProgressBar progress,
      @NonNull ViewToolbarBinding toolbar) {
    this.rootView = rootView;
    this.albums = albums;
    this.list = list;
    this.progress = progress;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPhotoPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPhotoPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means parent only supplies layout parameters here. The root is added below,
    // and only when attachToParent is set, in which case parent must not be null.
    View root = inflater.inflate(R.layout.dialog_photo_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPhotoPickerBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before the lookup, so a break leaves id naming the first missing
    // view. For example, with no list view the message becomes "Missing required view with ID: "
    // plus a name of the form package:id/list.
    missingId: {
      id = R.id.albums;
      AppCompatSpinner albums = rootView.findViewById(id);
      if (albums == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is an included layout. Its root view is handed to ViewToolbarBinding.bind,
      // which checks that layout's own children and may throw on its own.
      ViewToolbarBinding binding_toolbar = ViewToolbarBinding.bind(toolbar);

      // The cast throws ClassCastException if the bound root is not a ConstraintLayout.
      return new DialogPhotoPickerBinding((ConstraintLayout) rootView, albums, list, progress,
          binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
