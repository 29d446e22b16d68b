/*
 * Binds the home screen layout: a gift animation, menu and previous/next image buttons, retry and
 * use buttons, a category chip group with its horizontal scroll container, an error group and
 * message, a ViewPager2, a progress bar and a video list. Both inflate overloads inflate the
 * layout and then call bind. bind resolves all thirteen children one after another and builds the
 * binding only when every lookup succeeds. Otherwise it throws a NullPointerException carrying the
 * resource name of the first missing id.
 */
package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.video.editor.vimix.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as LottieAnimationView, so the view under R.id.btnGift must be that class or a subclass
   * for bind to succeed.
   */
  @NonNull
  public final LottieAnimationView btnGift;

  @NonNull
  public final ImageView btnMenu;

  @NonNull
  public final ImageView btnNext;

  @NonNull
  public final ImageView btnPrev;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final MaterialButton btnUse;

  @NonNull
  public final ChipGroup categories;

  /**
   * The chip group and its scroll container are held as separate fields, and each is looked up and
   * checked on its own.
   */
  @NonNull
  public final HorizontalScrollView categoriesContainer;

  /**
   * A ConstraintLayout Group is still found by id like any other view, so it must exist even
   * though it only references other views.
   */
  @NonNull
  public final Group errorGroup;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView videos;

  /**
   * Private, so instances come only from bind, which passes every view in the same order as the
   * fields.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView btnGift, @NonNull ImageView btnMenu, @NonNull ImageView btnNext,
      @NonNull ImageView btnPrev, @NonNull MaterialButton btnRetry, @NonNull MaterialButton btnUse,
      @NonNull ChipGroup categories, @NonNull HorizontalScrollView categoriesContainer,
      @NonNull Group errorGroup, @NonNull TextView errorMessage, @NonNull ViewPager2 pager,
      @NonNull ProgressBar progress, @NonNull RecyclerView videos) {
    this.rootView = rootView;
    this.btnGift = btnGift;
    this.btnMenu = btnMenu;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.btnRetry = btnRetry;
    this.btnUse = btnUse;
    this.categories = categories;
    this.categoriesContainer = categoriesContainer;
    this.errorGroup = errorGroup;
    this.errorMessage = errorMessage;
    this.pager = pager;
    this.progress = progress;
    this.videos = videos;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attachment, leaving the root free for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by LayoutInflater here, because of the false flag. When
    // attachToParent is true it is added with addView, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any lookup jump straight past the constructor call. Because id is
    // assigned before each lookup, it always names the view that failed.
    missingId: {
      id = R.id.btnGift;
      // A view with this id but a different class causes a ClassCastException at this assignment,
      // not the missing-view exception.
      LottieAnimationView btnGift = rootView.findViewById(id);
      if (btnGift == null) {
        break missingId;
      }

      id = R.id.btnMenu;
      ImageView btnMenu = rootView.findViewById(id);
      if (btnMenu == null) {
        break missingId;
      }

      id = R.id.btnNext;
      ImageView btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPrev;
      ImageView btnPrev = rootView.findViewById(id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      MaterialButton btnRetry = rootView.findViewById(id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btnUse;
      MaterialButton btnUse = rootView.findViewById(id);
      if (btnUse == null) {
        break missingId;
      }

      id = R.id.categories;
      ChipGroup categories = rootView.findViewById(id);
      if (categories == null) {
        break missingId;
      }

      id = R.id.categoriesContainer;
      HorizontalScrollView categoriesContainer = rootView.findViewById(id);
      if (categoriesContainer == null) {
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

      id = R.id.pager;
      ViewPager2 pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.videos;
      RecyclerView videos = rootView.findViewById(id);
      if (videos == null) {
        break missingId;
      }

      // Checks run in field order, so if both btnGift and videos are absent, only btnGift is
      // named. The cast to ConstraintLayout throws if the root has another type.
      return new FragmentHomeBinding((ConstraintLayout) rootView, btnGift, btnMenu, btnNext,
          btnPrev, btnRetry, btnUse, categories, categoriesContainer, errorGroup, errorMessage,
          pager, progress, videos);
    }
    // getResourceName maps the numeric id to a string of the form package:id/name, such as one
    // ending in id/videos when the list is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
