package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.video.editor.vimix.R;

/**
 * Typed references to the views of dialog_gift.
 */
public final class DialogGiftBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animationEnd;

  @NonNull
  public final LottieAnimationView animationStart;

  /**
   * R.id.btnCancel also names a button inside the included cancelDialog. findViewById returns
   * the first match in traversal order, so the layout keeps this button before the include.
   */
  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnOpen;

  @NonNull
  public final ViewGiftCancelBinding cancelDialog;

  @NonNull
  public final TextView giftText;

  private DialogGiftBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animationEnd, @NonNull LottieAnimationView animationStart,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnOpen,
      @NonNull ViewGiftCancelBinding cancelDialog, @NonNull TextView giftText) {
    this.rootView = rootView;
    this.animationEnd = animationEnd;
    this.animationStart = animationStart;
    this.btnCancel = btnCancel;
    this.btnOpen = btnOpen;
    this.cancelDialog = cancelDialog;
    this.giftText = giftText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGiftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so parent only supplies layout params; bind() always gets
    // the layout's own root. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_gift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGiftBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order and stop at the first missing view.
    missingId: {
      id = R.id.animationEnd;
      LottieAnimationView animationEnd = rootView.findViewById(id);
      if (animationEnd == null) {
        break missingId;
      }

      id = R.id.animationStart;
      LottieAnimationView animationStart = rootView.findViewById(id);
      if (animationStart == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      MaterialButton btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOpen;
      MaterialButton btnOpen = rootView.findViewById(id);
      if (btnOpen == null) {
        break missingId;
      }

      id = R.id.cancelDialog;
      // An included layout is looked up as a plain View and passed to its own binding.
      View cancelDialog = rootView.findViewById(id);
      if (cancelDialog == null) {
        break missingId;
      }
      ViewGiftCancelBinding binding_cancelDialog = ViewGiftCancelBinding.bind(cancelDialog);

      id = R.id.giftText;
      TextView giftText = rootView.findViewById(id);
      if (giftText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new DialogGiftBinding((ConstraintLayout) rootView, animationEnd, animationStart,
          btnCancel, btnOpen, binding_cancelDialog, giftText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
