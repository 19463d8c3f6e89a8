/*
 * Binds the item_dashboard_tool layout: a LinearLayout root holding two text views, an image view
 * and a FrameLayout, all found by ID. inflate builds the layout and passes the tree to bind. bind
 * either returns a binding with all four views or throws NullPointerException naming the first ID
 * it could not find.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torleria.nativeapp.R;

public final class ItemDashboardToolBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; typed LinearLayout because bind casts the root to it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView toolDesc;

  @NonNull
  public final ImageView toolIcon;

  @NonNull
  public final FrameLayout toolIconPlate;

  @NonNull
  public final TextView toolTitle;

  /**
   * Private, so every instance comes from bind with all four lookups already passed.
   */
  private ItemDashboardToolBinding(@NonNull LinearLayout rootView, @NonNull TextView toolDesc,
      @NonNull ImageView toolIcon, @NonNull FrameLayout toolIconPlate,
      @NonNull TextView toolTitle) {
    this.rootView = rootView;
    this.toolDesc = toolDesc;
    this.toolIcon = toolIcon;
    this.toolIconPlate = toolIconPlate;
    this.toolTitle = toolTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDashboardToolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDashboardToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that a given parent only supplies layout params; when
    // attachToParent is true, parent must be non-null for the addView that follows.
    View root = inflater.inflate(R.layout.item_dashboard_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDashboardToolBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id holds the ID being looked up, so a break leaves it on the missing one. The order
    // toolDesc, toolIcon, toolIconPlate, toolTitle decides which is reported first.
    missingId: {
      id = R.id.toolDesc;
      TextView toolDesc = ViewBindings.findChildViewById(rootView, id);
      if (toolDesc == null) {
        break missingId;
      }

      id = R.id.toolIcon;
      ImageView toolIcon = ViewBindings.findChildViewById(rootView, id);
      if (toolIcon == null) {
        break missingId;
      }

      id = R.id.toolIconPlate;
      FrameLayout toolIconPlate = ViewBindings.findChildViewById(rootView, id);
      if (toolIconPlate == null) {
        break missingId;
      }

      id = R.id.toolTitle;
      TextView toolTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolTitle == null) {
        break missingId;
      }

      // The cast to LinearLayout comes after the four lookups, so a root of another type fails
      // here with ClassCastException.
      return new ItemDashboardToolBinding((LinearLayout) rootView, toolDesc, toolIcon,
          toolIconPlate, toolTitle);
    }
    // Gives e.g. "com.torleria.nativeapp:id/toolIcon" in the message when the icon is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
