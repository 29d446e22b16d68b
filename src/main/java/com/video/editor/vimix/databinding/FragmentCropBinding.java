/*
 * Binds the crop screen layout, exposing a crop button, a CropImageView from the cropper library,
 * a progress bar and a nested toolbar binding. The inflate overloads build the view tree and
 * delegate to bind. bind locates every child by id, wraps the included toolbar in its own binding,
 * and fails with the missing view's resource name if any child is absent.
 */
package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.canhub.cropper.CropImageView;
import com.google.android.material.button.MaterialButton;
import com.video.editor.vimix.R;

public final class FragmentCropBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCrop;

  @NonNull
  public final CropImageView cropImageView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ViewToolbarBinding toolbar;

  /**
   * Private constructor, reached only from bind after every lookup has returned a non-null view.
   */
  private FragmentCropBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnCrop,
      @NonNull CropImageView cropImageView, @NonNull ProgressBar progress,
      @NonNull ViewToolbarBinding toolbar) {
    this.rootView = rootView;
    this.btnCrop = btnCrop;
    this.cropImageView = cropImageView;
    this.progress = progress;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps LayoutInflater from attaching the root itself, so the addView below is
    // the only attachment. That call requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCropBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each findViewById is what lets the code after the block name the exact
    // view that was missing. Without it, the message would name the wrong id.
    missingId: {
      id = R.id.btnCrop;
      MaterialButton btnCrop = rootView.findViewById(id);
      if (btnCrop == null) {
        break missingId;
      }

      id = R.id.cropImageView;
      // If the view under this id is not a CropImageView, the implicit cast throws
      // ClassCastException rather than breaking out.
      CropImageView cropImageView = rootView.findViewById(id);
      if (cropImageView == null) {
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
      // The included toolbar's root is bound separately, so a missing child inside it raises that
      // binding's own exception.
      ViewToolbarBinding binding_toolbar = ViewToolbarBinding.bind(toolbar);

      // The cast expects the root of the crop layout to be a ConstraintLayout and fails otherwise.
      return new FragmentCropBinding((ConstraintLayout) rootView, btnCrop, cropImageView, progress,
          binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
