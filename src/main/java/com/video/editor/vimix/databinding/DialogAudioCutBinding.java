package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.video.editor.vimix.R;
import com.video.editor.vimix.ui.widget.PlayerVisualizerView;

/**
 * Typed references to the views of dialog_audio_cut. CutMediaController drives them: the waveform
 * scrolls inside scroll, and endOffset (a direct child of the ConstraintLayout root, so its layout
 * params are ConstraintLayout.LayoutParams) marks the end of the selected window.
 */
public final class DialogAudioCutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnPause;

  @NonNull
  public final ImageView btnPlay;

  @NonNull
  public final TextView currentOffset;

  @NonNull
  public final View endOffset;

  @NonNull
  public final HorizontalScrollView scroll;

  @NonNull
  public final ViewToolbarBinding toolbar;

  @NonNull
  public final PlayerVisualizerView waveform;

  private DialogAudioCutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnPause,
      @NonNull ImageView btnPlay, @NonNull TextView currentOffset, @NonNull View endOffset,
      @NonNull HorizontalScrollView scroll, @NonNull ViewToolbarBinding toolbar,
      @NonNull PlayerVisualizerView waveform) {
    this.rootView = rootView;
    this.btnPause = btnPause;
    this.btnPlay = btnPlay;
    this.currentOffset = currentOffset;
    this.endOffset = endOffset;
    this.scroll = scroll;
    this.toolbar = toolbar;
    this.waveform = waveform;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAudioCutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAudioCutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so parent only supplies layout params; bind() always gets
    // the layout's own root. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_audio_cut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAudioCutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order and stop at the first missing view.
    missingId: {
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

      id = R.id.currentOffset;
      TextView currentOffset = rootView.findViewById(id);
      if (currentOffset == null) {
        break missingId;
      }

      id = R.id.endOffset;
      View endOffset = rootView.findViewById(id);
      if (endOffset == null) {
        break missingId;
      }

      id = R.id.scroll;
      HorizontalScrollView scroll = rootView.findViewById(id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // An included layout is looked up as a plain View and passed to its own binding.
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ViewToolbarBinding binding_toolbar = ViewToolbarBinding.bind(toolbar);

      id = R.id.waveform;
      PlayerVisualizerView waveform = rootView.findViewById(id);
      if (waveform == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new DialogAudioCutBinding((ConstraintLayout) rootView, btnPause, btnPlay, currentOffset,
          endOffset, scroll, binding_toolbar, waveform);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
