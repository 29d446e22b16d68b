/*
 * Wraps the item_video_preview layout in one object whose fields hold its checked marker, new and
 * premium labels and preview image, so callers skip repeated lookups. Both inflate overloads build
 * the view tree and pass its root to bind. bind can also be called on a tree inflated elsewhere.
 * It finds each child by id in a fixed order and returns an immutable instance holding the root
 * and all four children, or throws if any child is absent.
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
import androidx.viewbinding.ViewBinding;

import com.video.editor.vimix.R;

public final class ItemVideoPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View checked;

  @NonNull
  public final TextView newLabel;

  @NonNull
  public final TextView premiumLabel;

  @NonNull
  public final ImageView preview;

  private ItemVideoPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull View checked,
      @NonNull TextView newLabel, @NonNull TextView premiumLabel, @NonNull ImageView preview) {
    this.rootView = rootView;
    this.checked = checked;
    this.newLabel = newLabel;
    this.premiumLabel = premiumLabel;
    this.preview = preview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays detached
   * until the caller adds it somewhere.
   */
  @NonNull
  public static ItemVideoPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params; the addView
    // below does any attaching, which means attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_video_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoPreviewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so the error can name the one that is missing.
    int id;
    missingId: {
      id = R.id.checked;
      View checked = rootView.findViewById(id);
      if (checked == null) {
        break missingId;
      }

      id = R.id.newLabel;
      TextView newLabel = rootView.findViewById(id);
      if (newLabel == null) {
        break missingId;
      }

      id = R.id.premiumLabel;
      TextView premiumLabel = rootView.findViewById(id);
      if (premiumLabel == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, not the missing-view error.
      return new ItemVideoPreviewBinding((ConstraintLayout) rootView, checked, newLabel,
          premiumLabel, preview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
