/*
 * Gives typed, non-null handles to the fragment_video_view layout: a ConstraintLayout root with a
 * plain View, a PlayerView, an ImageView and a ProgressBar. Each inflate overload inflates the
 * layout and calls bind. bind looks up the four ids in order and throws, naming the first absent
 * id, before the private constructor can run.
 */
package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.video.editor.vimix.R;

public final class FragmentVideoViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so any view class can carry this id in the layout without a change to this
   * class.
   */
  @NonNull
  public final View horizontalPadding;

  @NonNull
  public final PlayerView player;

  @NonNull
  public final ImageView preview;

  @NonNull
  public final ProgressBar progress;

  private FragmentVideoViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull View horizontalPadding, @NonNull PlayerView player, @NonNull ImageView preview,
      @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.horizontalPadding = horizontalPadding;
    this.player = player;
    this.preview = preview;
    this.progress = progress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so that inflate returns the layout root; parent, if given, only supplies
    // layout parameters until the addView below.
    View root = inflater.inflate(R.layout.fragment_video_view, parent, false);
    // Requires a non-null parent when the flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoViewBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.horizontalPadding;
      View horizontalPadding = rootView.findViewById(id);
      if (horizontalPadding == null) {
        break missingId;
      }

      id = R.id.player;
      PlayerView player = rootView.findViewById(id);
      if (player == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      // Checked last, so a layout missing both preview and progress reports preview.
      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      // A ClassCastException follows if the root is not a ConstraintLayout.
      return new FragmentVideoViewBinding((ConstraintLayout) rootView, horizontalPadding, player,
          preview, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
