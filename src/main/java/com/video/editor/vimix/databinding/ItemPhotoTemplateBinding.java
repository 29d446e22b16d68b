/*
 * Gives typed, non-null handles to the item_photo_template layout, a ConstraintLayout root holding
 * three ImageViews and a ConstraintLayout Group. Either inflate overload inflates the layout and
 * passes its root to bind. bind checks the four ids in a fixed order and throws, naming the first
 * missing one, before the private constructor stores anything.
 */
package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.video.editor.vimix.R;

public final class ItemPhotoTemplateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnDelete;

  @NonNull
  public final ImageView btnSelect;

  @NonNull
  public final ImageView preview;

  /**
   * A Group: a visibility change on it applies to every view it references, so those views are
   * shown or hidden together.
   */
  @NonNull
  public final Group previewGroup;

  /**
   * Three parameters are ImageView, so passing them in the wrong order compiles; bind must keep
   * the order btnDelete, btnSelect, preview.
   */
  private ItemPhotoTemplateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnDelete, @NonNull ImageView btnSelect, @NonNull ImageView preview,
      @NonNull Group previewGroup) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnSelect = btnSelect;
    this.preview = preview;
    this.previewGroup = previewGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhotoTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPhotoTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the layout root is returned; when attachToParent is true,
    // parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.item_photo_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhotoTemplateBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.btnDelete;
      ImageView btnDelete = rootView.findViewById(id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnSelect;
      ImageView btnSelect = rootView.findViewById(id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      // The Group is looked up last, after all three ImageViews have been found.
      id = R.id.previewGroup;
      Group previewGroup = rootView.findViewById(id);
      if (previewGroup == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ItemPhotoTemplateBinding((ConstraintLayout) rootView, btnDelete, btnSelect,
          preview, previewGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
