/*
 * Gives typed, non-null handles to the fragment_video_editor layout, a ConstraintLayout holding a
 * PlayerView, a RecyclerView, two ImageViews and three views that are wrapped in their own binding
 * classes. bind finds each id in a fixed order. For each of the three wrapped parts, it hands the
 * found container straight to that binding's bind. The result therefore nests
 * ViewEditorActionsBinding, ViewMediaControllerBinding and ViewProgressBinding objects. The first
 * missing id ends the search with an exception.
 */
package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.video.editor.vimix.R;

public final class FragmentVideoEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not a view but a binding built from the view with id actions; that part's children are reached
   * through its own fields.
   */
  @NonNull
  public final ViewEditorActionsBinding actions;

  @NonNull
  public final ImageView btnPremium;

  @NonNull
  public final ViewMediaControllerBinding controller;

  @NonNull
  public final PlayerView player;

  /**
   * Holds a ViewProgressBinding, not a ProgressBar; here the progress id names the container that
   * was passed to that binding.
   */
  @NonNull
  public final ViewProgressBinding progress;

  @NonNull
  public final RecyclerView templateList;

  @NonNull
  public final ImageView watermark;

  private FragmentVideoEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewEditorActionsBinding actions, @NonNull ImageView btnPremium,
      @NonNull ViewMediaControllerBinding controller, @NonNull PlayerView player,
      @NonNull ViewProgressBinding progress, @NonNull RecyclerView templateList,
      @NonNull ImageView watermark) {
    this.rootView = rootView;
    this.actions = actions;
    this.btnPremium = btnPremium;
    this.controller = controller;
    this.player = player;
    this.progress = progress;
    this.templateList = templateList;
    this.watermark = watermark;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_video_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoEditorBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.actions;
      // Looked up as a plain View, because it is only needed to feed ViewEditorActionsBinding.bind
      // on the next line.
      View actions = rootView.findViewById(id);
      if (actions == null) {
        break missingId;
      }
      // Runs before any later id is checked. If this call throws, btnPremium and the rest are
      // never looked up, and that exception, not the one built below, reaches the caller.
      ViewEditorActionsBinding binding_actions = ViewEditorActionsBinding.bind(actions);

      id = R.id.btnPremium;
      ImageView btnPremium = rootView.findViewById(id);
      if (btnPremium == null) {
        break missingId;
      }

      id = R.id.controller;
      View controller = rootView.findViewById(id);
      if (controller == null) {
        break missingId;
      }
      // Same pattern as actions: the found view is wrapped at once, before the next lookup.
      ViewMediaControllerBinding binding_controller = ViewMediaControllerBinding.bind(controller);

      id = R.id.player;
      PlayerView player = rootView.findViewById(id);
      if (player == null) {
        break missingId;
      }

      id = R.id.progress;
      View progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }
      // Wrapped straight after lookup, like actions and controller, so a failure inside it stops
      // the search before templateList.
      ViewProgressBinding binding_progress = ViewProgressBinding.bind(progress);

      id = R.id.templateList;
      RecyclerView templateList = rootView.findViewById(id);
      if (templateList == null) {
        break missingId;
      }

      id = R.id.watermark;
      ImageView watermark = rootView.findViewById(id);
      if (watermark == null) {
        break missingId;
      }

      // Receives the three nested bindings in place of raw views; the cast requires the root to be
      // a ConstraintLayout.
      return new FragmentVideoEditorBinding((ConstraintLayout) rootView, binding_actions, btnPremium,
          binding_controller, player, binding_progress, templateList, watermark);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
