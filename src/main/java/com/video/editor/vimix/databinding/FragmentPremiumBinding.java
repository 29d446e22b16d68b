/*
 * Gives typed, non-null handles to the views of the fragment_premium layout, whose root is a
 * NestedScrollView. Either inflate overload inflates that layout and passes the root to bind. bind
 * looks up sixteen child ids in a fixed order and throws on the first one that is absent, so a
 * half-filled object is never built. The private constructor only stores what bind found. A held
 * instance keeps strong references to the whole view tree for as long as it lives.
 */
package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.video.editor.vimix.R;

public final class FragmentPremiumBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, as the ViewBinding interface expects; it is the
   * same object that was passed to bind, cast to NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final MaterialButton btnContinue;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final TextView caption;

  /**
   * A ConstraintLayout Group: setting its visibility sets the visibility of every view it
   * references, so those views can be shown or hidden with one call.
   */
  @NonNull
  public final Group errorGroup;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final PlayerView player;

  @NonNull
  public final RadioGroup premiumSub;

  @NonNull
  public final TextView privilegeOne;

  @NonNull
  public final TextView privilegeThree;

  @NonNull
  public final TextView privilegeTwo;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialRadioButton subAdditional;

  @NonNull
  public final MaterialRadioButton subMain;

  /**
   * Another Group; as with errorGroup, a visibility change on it applies to all the views it
   * references.
   */
  @NonNull
  public final Group subsGroup;

  @NonNull
  public final TextView title;

  /**
   * Six parameters are TextView and two are MaterialButton, so arguments passed in the wrong
   * position still compile. The call in bind must keep exactly this order.
   */
  private FragmentPremiumBinding(@NonNull NestedScrollView rootView, @NonNull ImageView btnClose,
      @NonNull MaterialButton btnContinue, @NonNull MaterialButton btnRetry,
      @NonNull TextView caption, @NonNull Group errorGroup, @NonNull TextView errorMessage,
      @NonNull PlayerView player, @NonNull RadioGroup premiumSub, @NonNull TextView privilegeOne,
      @NonNull TextView privilegeThree, @NonNull TextView privilegeTwo,
      @NonNull ProgressBar progress, @NonNull MaterialRadioButton subAdditional,
      @NonNull MaterialRadioButton subMain, @NonNull Group subsGroup, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnContinue = btnContinue;
    this.btnRetry = btnRetry;
    this.caption = caption;
    this.errorGroup = errorGroup;
    this.errorMessage = errorMessage;
    this.player = player;
    this.premiumSub = premiumSub;
    this.privilegeOne = privilegeOne;
    this.privilegeThree = privilegeThree;
    this.privilegeTwo = privilegeTwo;
    this.progress = progress;
    this.subAdditional = subAdditional;
    this.subMain = subMain;
    this.subsGroup = subsGroup;
    this.title = title;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPremiumBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the root's layout attributes are resolved against it, but attach is
    // always false. With attach true, inflate would return parent instead of the layout root, and
    // bind needs that root.
    View root = inflater.inflate(R.layout.fragment_premium, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds these ids, not only on one from inflate, since findViewById
   * searches rootView and its descendants. The ids are checked in the order below, so when several
   * are missing the exception names the earliest, for example btnClose before title.
   */
  @NonNull
  public static FragmentPremiumBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      MaterialButton btnContinue = rootView.findViewById(id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      MaterialButton btnRetry = rootView.findViewById(id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.caption;
      TextView caption = rootView.findViewById(id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.errorGroup;
      Group errorGroup = rootView.findViewById(id);
      if (errorGroup == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = rootView.findViewById(id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.player;
      PlayerView player = rootView.findViewById(id);
      if (player == null) {
        break missingId;
      }

      id = R.id.premiumSub;
      RadioGroup premiumSub = rootView.findViewById(id);
      if (premiumSub == null) {
        break missingId;
      }

      // The layout id uses underscores while the field uses camel case, so renaming the id in the
      // layout means changing this lookup too.
      id = R.id.privilege_one;
      TextView privilegeOne = rootView.findViewById(id);
      if (privilegeOne == null) {
        break missingId;
      }

      id = R.id.privilege_three;
      TextView privilegeThree = rootView.findViewById(id);
      if (privilegeThree == null) {
        break missingId;
      }

      id = R.id.privilege_two;
      TextView privilegeTwo = rootView.findViewById(id);
      if (privilegeTwo == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.subAdditional;
      MaterialRadioButton subAdditional = rootView.findViewById(id);
      if (subAdditional == null) {
        break missingId;
      }

      id = R.id.subMain;
      MaterialRadioButton subMain = rootView.findViewById(id);
      if (subMain == null) {
        break missingId;
      }

      id = R.id.subsGroup;
      Group subsGroup = rootView.findViewById(id);
      if (subsGroup == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a NestedScrollView, even when every
      // child view was found.
      return new FragmentPremiumBinding((NestedScrollView) rootView, btnClose, btnContinue,
          btnRetry, caption, errorGroup, errorMessage, player, premiumSub, privilegeOne,
          privilegeThree, privilegeTwo, progress, subAdditional, subMain, subsGroup, title);
    }
    // Turns the int id into its full resource name for the message, for example
    // com.video.editor.vimix:id/btnRetry, so the missing view can be traced back to the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
