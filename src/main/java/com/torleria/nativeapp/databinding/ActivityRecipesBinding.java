/*
 * Inflates the recipe list layout and binds seven of its views: a toolbar, a search field, two
 * chip rows, a RecyclerView grid, a count line and an empty-state text. inflate creates the tree
 * from R.layout.activity_recipes and hands it to bind. bind checks each id in order and either
 * builds the binding or throws, naming the first id it could not find.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.torleria.nativeapp.R;

public final class ActivityRecipesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView countLine;

  @NonNull
  public final LinearLayout courseChips;

  @NonNull
  public final LinearLayout cuisineChips;

  @NonNull
  public final TextView emptyState;

  @NonNull
  public final RecyclerView grid;

  @NonNull
  public final EditText search;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private and called only from bind, after every argument has been checked for null.
   */
  private ActivityRecipesBinding(@NonNull LinearLayout rootView, @NonNull TextView countLine,
      @NonNull LinearLayout courseChips, @NonNull LinearLayout cuisineChips,
      @NonNull TextView emptyState, @NonNull RecyclerView grid, @NonNull EditText search,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.countLine = countLine;
    this.courseChips = courseChips;
    this.cuisineChips = cuisineChips;
    this.emptyState = emptyState;
    this.grid = grid;
    this.search = search;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecipesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecipesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; the addView below attaches the root when attachToParent
    // is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_recipes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, because the return casts it. search is typed EditText, so any
   * EditText subclass under that id is accepted.
   */
  @NonNull
  public static ActivityRecipesBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.countLine;
      TextView countLine = ViewBindings.findChildViewById(rootView, id);
      if (countLine == null) {
        break missingId;
      }

      id = R.id.courseChips;
      LinearLayout courseChips = ViewBindings.findChildViewById(rootView, id);
      if (courseChips == null) {
        break missingId;
      }

      id = R.id.cuisineChips;
      LinearLayout cuisineChips = ViewBindings.findChildViewById(rootView, id);
      if (cuisineChips == null) {
        break missingId;
      }

      id = R.id.emptyState;
      TextView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.grid;
      RecyclerView grid = ViewBindings.findChildViewById(rootView, id);
      if (grid == null) {
        break missingId;
      }

      id = R.id.search;
      EditText search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityRecipesBinding((LinearLayout) rootView, countLine, courseChips,
          cuisineChips, emptyState, grid, search, toolbar);
    }
    // For example, with grid missing, countLine through emptyState were found, id holds R.id.grid,
    // and the message names the grid resource; search and toolbar were never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
