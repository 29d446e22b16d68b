/*
 * Exposes the view_media_controller layout through typed fields: play and pause buttons, elapsed
 * and total time labels and an AppCompatSeekBar timeline. inflate builds the tree from the layout
 * and calls bind. bind collects the five children by id into one immutable holder that keeps the
 * ConstraintLayout root. Callers drive playback display by writing to these fields, for example
 * moving timeLine and updating passedTime as the position changes.
 */
package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.video.editor.vimix.R;

public final class ViewMediaControllerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnPause;

  @NonNull
  public final ImageView btnPlay;

  @NonNull
  public final TextView passedTime;

  @NonNull
  public final AppCompatSeekBar timeLine;

  @NonNull
  public final TextView totalTime;

  private ViewMediaControllerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnPause, @NonNull ImageView btnPlay, @NonNull TextView passedTime,
      @NonNull AppCompatSeekBar timeLine, @NonNull TextView totalTime) {
    this.rootView = rootView;
    this.btnPause = btnPause;
    this.btnPlay = btnPlay;
    this.passedTime = passedTime;
    this.timeLine = timeLine;
    this.totalTime = totalTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMediaControllerBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the controller detached with no parent layout params; adding it later with addView
    // gives it the new parent's defaults.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMediaControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attaching waits for the explicit
    // addView so the return value stays the controller root.
    View root = inflater.inflate(R.layout.view_media_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMediaControllerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so the error can name the one that is missing.
    int id;
    missingId: {
      // Ids are checked in the order pause, play, passedTime, timeLine, totalTime, and only the
      // first missing one is reported.
      id = R.id.btnPause;
      ImageView btnPause = rootView.findViewById(id);
      if (btnPause == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      ImageView btnPlay = rootView.findViewById(id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.passedTime;
      TextView passedTime = rootView.findViewById(id);
      if (passedTime == null) {
        break missingId;
      }

      id = R.id.timeLine;
      // findViewById casts its result to the declared type, so a view of another class under
      // timeLine throws ClassCastException rather than failing the null check.
      AppCompatSeekBar timeLine = rootView.findViewById(id);
      if (timeLine == null) {
        break missingId;
      }

      id = R.id.totalTime;
      TextView totalTime = rootView.findViewById(id);
      if (totalTime == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root, matching the declared rootView field and
      // getRoot return type.
      return new ViewMediaControllerBinding((ConstraintLayout) rootView, btnPause, btnPlay,
          passedTime, timeLine, totalTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
