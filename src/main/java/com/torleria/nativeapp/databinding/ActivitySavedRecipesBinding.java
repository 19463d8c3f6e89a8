/*
 * Inflates the saved recipes layout and binds its toolbar, a list container and an empty-hint
 * text. bind looks up the three ids in order and throws naming the first missing one, and the
 * inflate overloads feed it a freshly inflated tree.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.torleria.nativeapp.R;

public final class ActivitySavedRecipesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyHint;

  @NonNull
  public final LinearLayout savedList;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so only bind builds instances, after all three lookups succeed.
   */
  private ActivitySavedRecipesBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emptyHint, @NonNull LinearLayout savedList,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.emptyHint = emptyHint;
    this.savedList = savedList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySavedRecipesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySavedRecipesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching leaves attachment to the addView below. That runs
    // only when attachToParent is true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_saved_recipes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySavedRecipesBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.emptyHint;
      TextView emptyHint = ViewBindings.findChildViewById(rootView, id);
      if (emptyHint == null) {
        break missingId;
      }

      id = R.id.savedList;
      LinearLayout savedList = ViewBindings.findChildViewById(rootView, id);
      if (savedList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivitySavedRecipesBinding((LinearLayout) rootView, emptyHint, savedList,
          toolbar);
    }
    // If toolbar is the only missing id, emptyHint and savedList are found and id ends as
    // R.id.toolbar. The message then reads "Missing required view with ID: " followed by a name of
    // the form package:id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
