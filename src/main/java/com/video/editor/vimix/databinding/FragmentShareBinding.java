/*
 * Gives typed, non-null handles to the fragment_share layout: a ConstraintLayout root that holds
 * five ImageViews, a nested ConstraintLayout and a PlayerView. The inflate overloads inflate the
 * layout and pass its root to bind. bind checks seven ids in order and throws, naming the first
 * one that is missing. Only when all seven are found does the private constructor store the
 * references.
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

import com.google.android.exoplayer2.ui.PlayerView;
import com.video.editor.vimix.R;

public final class FragmentShareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnInstagram;

  @NonNull
  public final ImageView btnMore;

  @NonNull
  public final ImageView btnTikTok;

  @NonNull
  public final ImageView btnWhatsApp;

  /**
   * A ConstraintLayout inside the root, found by findViewById like any other child. It is a
   * different object from the one getRoot returns.
   */
  @NonNull
  public final ConstraintLayout items;

  @NonNull
  public final PlayerView player;

  /**
   * Five parameters are ImageView, so swapping two of them still compiles. The argument order in
   * bind must match this list.
   */
  private FragmentShareBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnClose,
      @NonNull ImageView btnInstagram, @NonNull ImageView btnMore, @NonNull ImageView btnTikTok,
      @NonNull ImageView btnWhatsApp, @NonNull ConstraintLayout items, @NonNull PlayerView player) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnInstagram = btnInstagram;
    this.btnMore = btnMore;
    this.btnTikTok = btnTikTok;
    this.btnWhatsApp = btnWhatsApp;
    this.items = items;
    this.player = player;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false even when attaching, so the returned view is the layout root
    // rather than parent; parent still supplies the layout parameters.
    View root = inflater.inflate(R.layout.fragment_share, parent, false);
    // A true flag together with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnInstagram;
      ImageView btnInstagram = rootView.findViewById(id);
      if (btnInstagram == null) {
        break missingId;
      }

      id = R.id.btnMore;
      ImageView btnMore = rootView.findViewById(id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btnTikTok;
      ImageView btnTikTok = rootView.findViewById(id);
      if (btnTikTok == null) {
        break missingId;
      }

      id = R.id.btnWhatsApp;
      ImageView btnWhatsApp = rootView.findViewById(id);
      if (btnWhatsApp == null) {
        break missingId;
      }

      id = R.id.items;
      ConstraintLayout items = rootView.findViewById(id);
      if (items == null) {
        break missingId;
      }

      id = R.id.player;
      PlayerView player = rootView.findViewById(id);
      if (player == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentShareBinding((ConstraintLayout) rootView, btnClose, btnInstagram, btnMore,
          btnTikTok, btnWhatsApp, items, player);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
