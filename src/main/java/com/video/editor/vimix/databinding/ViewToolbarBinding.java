/*
 * Binds the view_toolbar layout, whose root view is itself a MaterialToolbar. inflate creates that
 * view and passes it to bind. bind does no id lookup. It casts the root and stores the same object
 * in both rootView and toolbar.
 */
package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.video.editor.vimix.R;

public final class ViewToolbarBinding implements ViewBinding {
  @NonNull
  private final MaterialToolbar rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  private ViewToolbarBinding(@NonNull MaterialToolbar rootView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public MaterialToolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewToolbarBinding bind(@NonNull View rootView) {
    // Explicit null guard, since this bind never calls a method on rootView that would fail on
    // null first.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No findViewById: the layout root is the toolbar, so a non-toolbar root throws
    // ClassCastException here instead of a missing-view error.
    MaterialToolbar toolbar = (MaterialToolbar) rootView;

    // Both fields reference one object, so getRoot() and toolbar are interchangeable.
    return new ViewToolbarBinding((MaterialToolbar) rootView, toolbar);
  }
}
