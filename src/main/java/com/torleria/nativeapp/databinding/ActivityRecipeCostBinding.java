/*
 * Inflates the recipe cost layout, binds ten of its views, then exposes several of them a second
 * time under other field names, so callers using either set of names reach the same objects.
 * inflate builds the tree from R.layout.activity_recipe_cost and passes it to bind, which checks
 * each id in order and throws naming the first one it cannot find.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torleria.nativeapp.R;

public final class ActivityRecipeCostBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton addRow;

  @NonNull
  public final MaterialButton compute;

  @NonNull
  public final TextInputLayout foodCostLayout;

  @NonNull
  public final TextInputEditText foodCostPct;

  @NonNull
  public final LinearLayout results;

  @NonNull
  public final LinearLayout rows;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextInputEditText servings;

  @NonNull
  public final TextInputLayout servingsLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  /** The same views under the names the recipe cost screen and its handlers read. */
  @NonNull
  public final MaterialButton addRowButton;

  @NonNull
  public final MaterialButton calculateButton;

  @NonNull
  public final LinearLayout rowsContainer;

  @NonNull
  public final LinearLayout rowContainer;

  @NonNull
  public final TextInputEditText servingsInput;

  @NonNull
  public final TextInputEditText marginInput;

  @NonNull
  public final TextInputLayout marginLayout;

  /**
   * Public, so a caller already holding the views can build a binding without any id checks. Each
   * alias is assigned from an argument rather than looked up again, so it is the identical object:
   * addRowButton is addRow, calculateButton is compute, marginInput is foodCostPct and
   * marginLayout is foodCostLayout.
   */
  public ActivityRecipeCostBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton addRow,
      @NonNull MaterialButton compute, @NonNull TextInputLayout foodCostLayout,
      @NonNull TextInputEditText foodCostPct, @NonNull LinearLayout results,
      @NonNull LinearLayout rows, @NonNull ScrollView scrollView,
      @NonNull TextInputEditText servings, @NonNull TextInputLayout servingsLayout,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.addRow = addRow;
    this.compute = compute;
    this.foodCostLayout = foodCostLayout;
    this.foodCostPct = foodCostPct;
    this.results = results;
    this.rows = rows;
    this.scrollView = scrollView;
    this.servings = servings;
    this.servingsLayout = servingsLayout;
    this.toolbar = toolbar;
    this.addRowButton = addRow;
    this.calculateButton = compute;
    this.rowsContainer = rows;
    // rowsContainer and rowContainer both refer to the rows layout, so child views added through
    // either name land in the same container.
    this.rowContainer = rows;
    this.servingsInput = servings;
    this.marginInput = foodCostPct;
    this.marginLayout = foodCostLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecipeCostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecipeCostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only shapes layout params; attaching is done by the addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_recipe_cost, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires the ten ids from addRow to toolbar under the root. The root itself must be a
   * LinearLayout for the cast in the return to succeed.
   */
  @NonNull
  public static ActivityRecipeCostBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.addRow;
      MaterialButton addRow = ViewBindings.findChildViewById(rootView, id);
      if (addRow == null) {
        break missingId;
      }

      id = R.id.compute;
      MaterialButton compute = ViewBindings.findChildViewById(rootView, id);
      if (compute == null) {
        break missingId;
      }

      id = R.id.foodCostLayout;
      TextInputLayout foodCostLayout = ViewBindings.findChildViewById(rootView, id);
      if (foodCostLayout == null) {
        break missingId;
      }

      id = R.id.foodCostPct;
      TextInputEditText foodCostPct = ViewBindings.findChildViewById(rootView, id);
      if (foodCostPct == null) {
        break missingId;
      }

      id = R.id.results;
      LinearLayout results = ViewBindings.findChildViewById(rootView, id);
      if (results == null) {
        break missingId;
      }

      id = R.id.rows;
      LinearLayout rows = ViewBindings.findChildViewById(rootView, id);
      if (rows == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.servings;
      TextInputEditText servings = ViewBindings.findChildViewById(rootView, id);
      if (servings == null) {
        break missingId;
      }

      id = R.id.servingsLayout;
      TextInputLayout servingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (servingsLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Only the ten looked-up views are passed; the constructor derives the seven alias fields
      // from them.
      return new ActivityRecipeCostBinding((LinearLayout) rootView, addRow, compute,
          foodCostLayout, foodCostPct, results, rows, scrollView, servings, servingsLayout,
          toolbar);
    }
    // If foodCostPct is the first absent id, then addRow, compute and foodCostLayout were found,
    // id holds R.id.foodCostPct, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
