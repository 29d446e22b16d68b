/*
 * Binds the photo-picker screen layout: a banner AdView, an album spinner, a continue button,
 * photo and template lists with their own progress bars, a container layout, and two nested
 * bindings. One nested binding is the included video-process dialog and the other is the toolbar.
 * The inflate overloads inflate the layout and hand the root to bind. bind looks up children in
 * field order, binds each included layout through its own bind method, and throws with the first
 * missing id's name.
 */
package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.video.editor.vimix.R;

public final class FragmentPhotoPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final AppCompatSpinner albums;

  @NonNull
  public final MaterialButton btnContinue;

  /**
   * Holds a full DialogVideoProcessBinding rather than a single view, giving access to every child
   * of the included dialog layout.
   */
  @NonNull
  public final DialogVideoProcessBinding copyProcess;

  @NonNull
  public final RelativeLayout copyProcessLayout;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView templateList;

  @NonNull
  public final ProgressBar templatesProgress;

  @NonNull
  public final ViewToolbarBinding toolbar;

  /**
   * Private, so bind is the only caller, and it supplies every view and nested binding only after
   * they have been found.
   */
  private FragmentPhotoPickerBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull AppCompatSpinner albums, @NonNull MaterialButton btnContinue,
      @NonNull DialogVideoProcessBinding copyProcess, @NonNull RelativeLayout copyProcessLayout,
      @NonNull RecyclerView list, @NonNull ProgressBar progress, @NonNull RecyclerView templateList,
      @NonNull ProgressBar templatesProgress, @NonNull ViewToolbarBinding toolbar) {
    this.rootView = rootView;
    this.adView = adView;
    this.albums = albums;
    this.btnContinue = btnContinue;
    this.copyProcess = copyProcess;
    this.copyProcessLayout = copyProcessLayout;
    this.list = list;
    this.progress = progress;
    this.templateList = templateList;
    this.templatesProgress = templatesProgress;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached. If attachToParent is true, parent must be non-null for the
    // addView call below.
    View root = inflater.inflate(R.layout.fragment_photo_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoPickerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first, so breaking out of this block leaves id set to the view that
    // was not found.
    missingId: {
      id = R.id.adView;
      AdView adView = rootView.findViewById(id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.albums;
      AppCompatSpinner albums = rootView.findViewById(id);
      if (albums == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      MaterialButton btnContinue = rootView.findViewById(id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.copyProcess;
      View copyProcess = rootView.findViewById(id);
      if (copyProcess == null) {
        break missingId;
      }
      // The nested bind runs before copyProcessLayout and later views are checked. A missing child
      // inside the dialog therefore throws from DialogVideoProcessBinding.bind, naming that child,
      // and the later views are never checked. That bind also casts the included root to
      // ConstraintLayout.
      DialogVideoProcessBinding binding_copyProcess = DialogVideoProcessBinding.bind(copyProcess);

      id = R.id.copyProcessLayout;
      RelativeLayout copyProcessLayout = rootView.findViewById(id);
      if (copyProcessLayout == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      // The photo list and the template list are separate RecyclerViews, each with its own
      // progress bar looked up further down.
      id = R.id.templateList;
      RecyclerView templateList = rootView.findViewById(id);
      if (templateList == null) {
        break missingId;
      }

      id = R.id.templatesProgress;
      ProgressBar templatesProgress = rootView.findViewById(id);
      if (templatesProgress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar include is bound last, so its failures surface only after every other view has
      // been found.
      ViewToolbarBinding binding_toolbar = ViewToolbarBinding.bind(toolbar);

      // The cast requires the screen's root to be a ConstraintLayout.
      return new FragmentPhotoPickerBinding((ConstraintLayout) rootView, adView, albums, btnContinue,
          binding_copyProcess, copyProcessLayout, list, progress, templateList, templatesProgress,
          binding_toolbar);
    }
    // getResourceName turns the failing id into a package:id/name string. For example, a missing
    // templateList produces a name ending in id/templateList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
