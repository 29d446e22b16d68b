/*
 * Binds the dialog_download layout to typed fields. inflate builds the view tree from the layout
 * resource and hands its root to bind, which looks up seven required views by ID and stores them
 * with the root in final fields. bind can also be called on a root that was inflated elsewhere. A
 * missing view stops binding with a NullPointerException naming the resource, so a caller gets
 * either a complete binding or none.
 */
package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.video.editor.vimix.R;

/**
 * Typed references to the views of dialog_download. progress is an ImageView that Glide fills with
 * the loader GIF.
 */
public final class DialogDownloadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnRetry;

  /**
   * A ConstraintLayout Group applies its visibility to every view it references, so one call on
   * this field shows or hides that whole set of views together.
   */
  @NonNull
  public final Group downloadGroup;

  @NonNull
  public final Group errorGroup;

  @NonNull
  public final TextView errorLabel;

  @NonNull
  public final TextView label;

  @NonNull
  public final ImageView progress;

  private DialogDownloadBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnRetry,
      @NonNull Group downloadGroup, @NonNull Group errorGroup, @NonNull TextView errorLabel,
      @NonNull TextView label, @NonNull ImageView progress) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnRetry = btnRetry;
    this.downloadGroup = downloadGroup;
    this.errorGroup = errorGroup;
    this.errorLabel = errorLabel;
    this.label = label;
    this.progress = progress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left detached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so parent only supplies layout params; bind() always gets
    // the layout's own root. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDownloadBinding bind(@NonNull View rootView) {
    // id keeps the last ID tried, so after a break it names the view that was not found. For
    // example, if errorGroup is absent, the message is built from R.id.errorGroup and the
    // errorLabel, label and progress lookups never run.
    int id;
    // Lookups run in declaration order and stop at the first missing view.
    missingId: {
      id = R.id.btnCancel;
      MaterialButton btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      MaterialButton btnRetry = rootView.findViewById(id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.downloadGroup;
      Group downloadGroup = rootView.findViewById(id);
      if (downloadGroup == null) {
        break missingId;
      }

      id = R.id.errorGroup;
      Group errorGroup = rootView.findViewById(id);
      if (errorGroup == null) {
        break missingId;
      }

      id = R.id.errorLabel;
      TextView errorLabel = rootView.findViewById(id);
      if (errorLabel == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      id = R.id.progress;
      ImageView progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new DialogDownloadBinding((ConstraintLayout) rootView, btnCancel, btnRetry,
          downloadGroup, errorGroup, errorLabel, label, progress);
    }
    // getResourceName gives the full package:type/entry name of the ID, and throws
    // Resources.NotFoundException if these resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
