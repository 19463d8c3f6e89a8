/*
 * Gives typed access to the activity_substitution layout: a toolbar, three text inputs, a button
 * and a results LinearLayout under a LinearLayout root. bind finds six views by ID and passes them
 * to the constructor. The constructor stores each view under its own name and, for five of them,
 * under one or two extra field names, so several fields share one view object. Because the extra
 * names are set from the same arguments, a change made through one name shows through the others.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.torleria.nativeapp.R;

public final class ActivitySubstitutionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton find;

  @NonNull
  public final TextInputEditText ingredient;

  @NonNull
  public final TextInputEditText qty;

  @NonNull
  public final LinearLayout results;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextInputEditText unit;

  /** The same views under the names the substitution screen and its handlers read. */
  @NonNull
  public final MaterialButton searchButton;

  /**
   * Both ingredientInput and inputField point to the same object as ingredient.
   */
  @NonNull
  public final TextInputEditText ingredientInput;

  @NonNull
  public final TextInputEditText inputField;

  /**
   * Points to the same object as qty.
   */
  @NonNull
  public final TextInputEditText amountInput;

  @NonNull
  public final LinearLayout resultsLayout;

  /**
   * Both resultsLayout and resultsContainer point to the same object as results.
   */
  @NonNull
  public final LinearLayout resultsContainer;

  @NonNull
  public final TextInputEditText unitInput;

  /**
   * Public, so code other than bind can also build a binding from any six views. The extra field
   * names then follow whatever views were passed in.
   */
  public ActivitySubstitutionBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton find,
      @NonNull TextInputEditText ingredient, @NonNull TextInputEditText qty,
      @NonNull LinearLayout results, @NonNull MaterialToolbar toolbar,
      @NonNull TextInputEditText unit) {
    this.rootView = rootView;
    this.find = find;
    this.ingredient = ingredient;
    this.qty = qty;
    this.results = results;
    this.toolbar = toolbar;
    this.unit = unit;
    // The extra names are assigned from the parameters and never looked up, so searchButton ==
    // find and inputField == ingredient hold for every instance.
    this.searchButton = find;
    this.ingredientInput = ingredient;
    this.inputField = ingredient;
    this.amountInput = qty;
    this.resultsLayout = results;
    this.resultsContainer = results;
    this.unitInput = unit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubstitutionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubstitutionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that a given parent only supplies layout params; the addView
    // below does the attaching.
    View root = inflater.inflate(R.layout.activity_substitution, parent, false);
    // With attachToParent true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing view throws with the root already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivitySubstitutionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookup order is find, ingredient, qty, results, toolbar, unit. This order decides which
    // ID is named when several are absent, e.g. qty when both qty and unit are missing.
    missingId: {
      id = R.id.find;
      MaterialButton find = ViewBindings.findChildViewById(rootView, id);
      if (find == null) {
        break missingId;
      }

      id = R.id.ingredient;
      TextInputEditText ingredient = ViewBindings.findChildViewById(rootView, id);
      if (ingredient == null) {
        break missingId;
      }

      id = R.id.qty;
      TextInputEditText qty = ViewBindings.findChildViewById(rootView, id);
      if (qty == null) {
        break missingId;
      }

      id = R.id.results;
      LinearLayout results = ViewBindings.findChildViewById(rootView, id);
      if (results == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.unit;
      TextInputEditText unit = ViewBindings.findChildViewById(rootView, id);
      if (unit == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all six lookups succeed, so a root of another
      // type fails here with ClassCastException.
      return new ActivitySubstitutionBinding((LinearLayout) rootView, find, ingredient, qty,
          results, toolbar, unit);
    }
    // Names the missing view in the message, e.g. "com.torleria.nativeapp:id/qty".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
