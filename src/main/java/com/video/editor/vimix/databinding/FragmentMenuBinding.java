/*
 * Binds the menu screen layout, exposing text items for contact, privacy policy, rating and terms,
 * a LinearLayout premium entry, a disable-ads label, and a nested toolbar binding. The inflate
 * overloads inflate the layout and pass its root to bind. bind finds each child in turn, binds the
 * included toolbar through ViewToolbarBinding, and either returns the finished binding or throws
 * naming the first missing id.
 */
package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.video.editor.vimix.R;

public final class FragmentMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnContactUs;

  /**
   * This field holds a LinearLayout, not a button class, so whatever view the layout puts under
   * R.id.btnPremium must be a LinearLayout.
   */
  @NonNull
  public final LinearLayout btnPremium;

  @NonNull
  public final TextView btnPrivacyPolicy;

  @NonNull
  public final TextView btnRateUs;

  @NonNull
  public final TextView btnTerms;

  @NonNull
  public final TextView labelDisableAds;

  @NonNull
  public final ViewToolbarBinding toolbar;

  /**
   * Reached only from bind, after all seven lookups, the toolbar binding among them, have
   * succeeded.
   */
  private FragmentMenuBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnContactUs,
      @NonNull LinearLayout btnPremium, @NonNull TextView btnPrivacyPolicy,
      @NonNull TextView btnRateUs, @NonNull TextView btnTerms, @NonNull TextView labelDisableAds,
      @NonNull ViewToolbarBinding toolbar) {
    this.rootView = rootView;
    this.btnContactUs = btnContactUs;
    this.btnPremium = btnPremium;
    this.btnPrivacyPolicy = btnPrivacyPolicy;
    this.btnRateUs = btnRateUs;
    this.btnTerms = btnTerms;
    this.labelDisableAds = labelDisableAds;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and gets no container-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, because the flag is false. Attachment happens only through addView
    // below, which fails if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMenuBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block's break sends every failed lookup to the shared error path, with id still
    // set to that lookup's value.
    missingId: {
      id = R.id.btnContactUs;
      TextView btnContactUs = rootView.findViewById(id);
      if (btnContactUs == null) {
        break missingId;
      }

      id = R.id.btnPremium;
      LinearLayout btnPremium = rootView.findViewById(id);
      if (btnPremium == null) {
        break missingId;
      }

      id = R.id.btnPrivacyPolicy;
      TextView btnPrivacyPolicy = rootView.findViewById(id);
      if (btnPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.btnRateUs;
      TextView btnRateUs = rootView.findViewById(id);
      if (btnRateUs == null) {
        break missingId;
      }

      id = R.id.btnTerms;
      TextView btnTerms = rootView.findViewById(id);
      if (btnTerms == null) {
        break missingId;
      }

      // The resource id uses underscores while the field is camel case. A rename must update both
      // this constant and the layout id.
      id = R.id.label_disable_ads;
      TextView labelDisableAds = rootView.findViewById(id);
      if (labelDisableAds == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar view found here is the root of an included layout. ViewToolbarBinding.bind
      // checks its inner children and throws its own exception if one is missing.
      ViewToolbarBinding binding_toolbar = ViewToolbarBinding.bind(toolbar);

      // The root must be a ConstraintLayout for this cast to succeed.
      return new FragmentMenuBinding((ConstraintLayout) rootView, btnContactUs, btnPremium,
          btnPrivacyPolicy, btnRateUs, btnTerms, labelDisableAds, binding_toolbar);
    }
    // The readable id name, of the form package:id/name, is appended to the fixed message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
