/*
 * Binds the view_gift_cancel layout, which holds a title, a subtitle and cancel and continue
 * MaterialButtons. Either inflate overload produces a root view and hands it to bind. bind
 * resolves each child by id before constructing anything, so a returned instance always has all
 * four fields set. A layout that lacks one of these ids fails at bind time with the missing id's
 * name, not later when a field is used.
 */
package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.video.editor.vimix.R;

public final class ViewGiftCancelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnContinue;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private ViewGiftCancelBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnContinue,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGiftCancelBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching; the caller must place the returned root in a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGiftCancelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot makes inflate return the layout root itself, which bind
    // needs, rather than the parent it would return if attached.
    View root = inflater.inflate(R.layout.view_gift_cancel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGiftCancelBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so the error can name the one that is missing.
    int id;
    missingId: {
      // The buttons are fetched as MaterialButton, and findViewById casts its result to that type,
      // so a plain Button under this id throws ClassCastException.
      id = R.id.btnCancel;
      MaterialButton btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      MaterialButton btnContinue = rootView.findViewById(id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Construction happens only after every lookup has passed, so a partly bound object is never
      // returned.
      return new ViewGiftCancelBinding((ConstraintLayout) rootView, btnCancel, btnContinue,
          subtitle, title);
    }
    // Reached only through a break, when id still holds the first id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
