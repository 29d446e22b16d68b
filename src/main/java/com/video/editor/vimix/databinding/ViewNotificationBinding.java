/*
 * Binds the view_notification layout: a RelativeLayout root holding the app name, a title, an icon
 * and an action Button. inflate produces the tree from the layout and passes it to bind. bind
 * looks up the four children by id in a fixed order and returns one immutable object holding them
 * with the root. It fails fast with the first missing id's name when the layout lacks any of them.
 */
package com.video.editor.vimix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.video.editor.vimix.R;

public final class ViewNotificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView appName;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private ViewNotificationBinding(@NonNull RelativeLayout rootView, @NonNull TextView appName,
      @NonNull Button btnAction, @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.appName = appName;
    this.btnAction = btnAction;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root keeps default layout params and stays outside any hierarchy until
    // added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned value the notification root; the
    // parent, if any, only contributes layout params.
    View root = inflater.inflate(R.layout.view_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNotificationBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so the error can name the one that is missing.
    int id;
    missingId: {
      id = R.id.appName;
      TextView appName = rootView.findViewById(id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.btnAction;
      // btnAction is typed as android.widget.Button, so any Button subclass at this id passes the
      // implicit cast.
      Button btnAction = rootView.findViewById(id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The RelativeLayout cast matches the field type; a layout whose root is another ViewGroup
      // throws ClassCastException here.
      return new ViewNotificationBinding((RelativeLayout) rootView, appName, btnAction, icon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
