/*
 * Holds typed references to the views of the video-processing dialog layout: a cancel icon, a
 * retry button, an error label and a status label, a native ad view, a progress image, and two
 * Group helpers. The inflate overloads inflate the layout and pass its root to bind. bind looks up
 * each child by id and either builds the binding or throws with the name of the first id it could
 * not find. The binding is also embedded by other layouts, which call bind on their included view.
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
import com.video.editor.vimix.ui.widget.NativeAdView;

public final class DialogVideoProcessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnCancel;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final Group errorGroup;

  @NonNull
  public final TextView errorLabel;

  @NonNull
  public final TextView label;

  @NonNull
  public final NativeAdView nativeAd;

  @NonNull
  public final Group processGroup;

  @NonNull
  public final ImageView progress;

  /**
   * Only bind calls this constructor, after all eight lookups have succeeded, so no field is ever
   * null.
   */
  private DialogVideoProcessBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnCancel, @NonNull MaterialButton btnRetry, @NonNull Group errorGroup,
      @NonNull TextView errorLabel, @NonNull TextView label, @NonNull NativeAdView nativeAd,
      @NonNull Group processGroup, @NonNull ImageView progress) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnRetry = btnRetry;
    this.errorGroup = errorGroup;
    this.errorLabel = errorLabel;
    this.label = label;
    this.nativeAd = nativeAd;
    this.processGroup = processGroup;
    this.progress = progress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVideoProcessBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root keeps only the layout parameters
    // from its own XML.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVideoProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added by hand afterwards. A true attachToParent
    // therefore needs a non-null parent, or the addView call fails.
    View root = inflater.inflate(R.layout.dialog_video_process, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVideoProcessBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block turns every failed lookup into a jump to the shared error path. At that
    // point id still holds the value assigned just before the failing lookup.
    missingId: {
      id = R.id.btnCancel;
      ImageView btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      MaterialButton btnRetry = rootView.findViewById(id);
      if (btnRetry == null) {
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

      id = R.id.nativeAd;
      // The assignment casts to the declared type. A view with this id but of another class throws
      // ClassCastException instead of taking the missing-view path.
      NativeAdView nativeAd = rootView.findViewById(id);
      if (nativeAd == null) {
        break missingId;
      }

      id = R.id.processGroup;
      Group processGroup = rootView.findViewById(id);
      if (processGroup == null) {
        break missingId;
      }

      id = R.id.progress;
      ImageView progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      // Lookups run in field order, so when several views are absent only the earliest is
      // reported, for example btnCancel before progress.
      return new DialogVideoProcessBinding((ConstraintLayout) rootView, btnCancel, btnRetry,
          errorGroup, errorLabel, label, nativeAd, processGroup, progress);
    }
    // getResourceName turns the numeric id into a readable package:id/name string for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
