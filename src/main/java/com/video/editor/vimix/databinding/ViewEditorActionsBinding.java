/*
 * Gives typed access to the three image buttons of the view_editor_actions layout: back, music and
 * save. inflate creates the tree and delegates to bind. bind looks the buttons up by id and
 * packages them with the ConstraintLayout root in a single immutable object. Callers then attach
 * listeners through the public fields instead of calling findViewById themselves.
 */
package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.video.editor.vimix.R;

public final class ViewEditorActionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnMusic;

  @NonNull
  public final ImageView btnSave;

  private ViewEditorActionsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnMusic, @NonNull ImageView btnSave) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnMusic = btnMusic;
    this.btnSave = btnSave;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditorActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root keeps default layout params and is not added to any hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEditorActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then calling addView lets the parent provide layout params while
    // attaching stays under the attachToParent flag.
    View root = inflater.inflate(R.layout.view_editor_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEditorActionsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so the error can name the one that is missing.
    int id;
    missingId: {
      // Lookups run back, music, save and stop at the first miss, so if btnMusic and btnSave are
      // both absent only btnMusic is named in the error.
      id = R.id.btnBack;
      ImageView btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnMusic;
      ImageView btnMusic = rootView.findViewById(id);
      if (btnMusic == null) {
        break missingId;
      }

      id = R.id.btnSave;
      ImageView btnSave = rootView.findViewById(id);
      if (btnSave == null) {
        break missingId;
      }

      return new ViewEditorActionsBinding((ConstraintLayout) rootView, btnBack, btnMusic, btnSave);
    }
    // getResourceName returns the qualified package:type/entry form, so the message says which
    // package's id could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
