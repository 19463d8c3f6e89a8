/*
 * Inflates or wraps one ingredient row card and keeps typed references to its ten required
 * children: a label, four text inputs with their four layouts, and a remove button. Both inflate
 * overloads end in bind, which looks up each child by ID and fails on the first one absent. A
 * second set of fields points to six of those same view objects under other names, so code can use
 * either name and reach one shared view. Nothing is copied between the two sets.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torleria.nativeapp.R;

/**
 * One ingredient row in the Recipe Cost card.
 */
public final class ItemRecipeCostIngredientBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView ingredientLabel;

  @NonNull
  public final TextInputEditText nameEdit;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final TextInputEditText priceEdit;

  @NonNull
  public final TextInputLayout priceLayout;

  @NonNull
  public final TextInputEditText qtyEdit;

  @NonNull
  public final TextInputLayout qtyLayout;

  @NonNull
  public final MaterialButton removeButton;

  @NonNull
  public final TextInputEditText yieldEdit;

  @NonNull
  public final TextInputLayout yieldLayout;

  /** The same views under the names the recipe cost screen reads. */
  @NonNull
  public final TextView rowLabel;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputEditText priceInput;

  @NonNull
  public final TextInputEditText quantityInput;

  /**
   * Unlike the other five aliases, this one points to an input layout rather than a text view, and
   * it is the same object as qtyLayout.
   */
  @NonNull
  public final TextInputLayout quantityLayout;

  @NonNull
  public final TextInputEditText yieldInput;

  /**
   * This constructor is public, so a binding can be built from views obtained elsewhere as well as
   * through bind. Every argument is stored as given and none is checked for null here.
   */
  public ItemRecipeCostIngredientBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView ingredientLabel, @NonNull TextInputEditText nameEdit,
      @NonNull TextInputLayout nameLayout, @NonNull TextInputEditText priceEdit,
      @NonNull TextInputLayout priceLayout, @NonNull TextInputEditText qtyEdit,
      @NonNull TextInputLayout qtyLayout, @NonNull MaterialButton removeButton,
      @NonNull TextInputEditText yieldEdit, @NonNull TextInputLayout yieldLayout) {
    this.rootView = rootView;
    this.ingredientLabel = ingredientLabel;
    this.nameEdit = nameEdit;
    this.nameLayout = nameLayout;
    this.priceEdit = priceEdit;
    this.priceLayout = priceLayout;
    this.qtyEdit = qtyEdit;
    this.qtyLayout = qtyLayout;
    this.removeButton = removeButton;
    this.yieldEdit = yieldEdit;
    this.yieldLayout = yieldLayout;
    // The aliases are assigned from the same parameters, so rowLabel == ingredientLabel, nameInput
    // == nameEdit, and so on. nameLayout, priceLayout, yieldLayout and removeButton have no alias.
    this.rowLabel = ingredientLabel;
    this.nameInput = nameEdit;
    this.priceInput = priceEdit;
    this.quantityInput = qtyEdit;
    this.quantityLayout = qtyLayout;
    this.yieldInput = yieldEdit;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecipeCostIngredientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecipeCostIngredientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the parent's layout params still apply, and it
    // is attached by hand below. With attachToParent true, parent must be non-null, or addView
    // throws.
    View root = inflater.inflate(R.layout.item_recipe_cost_ingredient, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecipeCostIngredientBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The ten lookups run in the order shown, from ingredientLabel through yieldLayout. The first
    // null breaks out of the block with id set to that child's ID. For example, if priceEdit and
    // qtyEdit are both absent, id stays R.id.priceEdit and only priceEdit is reported.
    missingId: {
      id = R.id.ingredientLabel;
      TextView ingredientLabel = ViewBindings.findChildViewById(rootView, id);
      if (ingredientLabel == null) {
        break missingId;
      }

      id = R.id.nameEdit;
      TextInputEditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.priceEdit;
      TextInputEditText priceEdit = ViewBindings.findChildViewById(rootView, id);
      if (priceEdit == null) {
        break missingId;
      }

      id = R.id.priceLayout;
      TextInputLayout priceLayout = ViewBindings.findChildViewById(rootView, id);
      if (priceLayout == null) {
        break missingId;
      }

      id = R.id.qtyEdit;
      TextInputEditText qtyEdit = ViewBindings.findChildViewById(rootView, id);
      if (qtyEdit == null) {
        break missingId;
      }

      id = R.id.qtyLayout;
      TextInputLayout qtyLayout = ViewBindings.findChildViewById(rootView, id);
      if (qtyLayout == null) {
        break missingId;
      }

      id = R.id.removeButton;
      MaterialButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.yieldEdit;
      TextInputEditText yieldEdit = ViewBindings.findChildViewById(rootView, id);
      if (yieldEdit == null) {
        break missingId;
      }

      id = R.id.yieldLayout;
      TextInputLayout yieldLayout = ViewBindings.findChildViewById(rootView, id);
      if (yieldLayout == null) {
        break missingId;
      }

      // The root must be a MaterialCardView; any other root type throws a ClassCastException here
      // instead of the missing-view error.
      return new ItemRecipeCostIngredientBinding((MaterialCardView) rootView, ingredientLabel,
          nameEdit, nameLayout, priceEdit, priceLayout, qtyEdit, qtyLayout, removeButton, yieldEdit,
          yieldLayout);
    }
    // This line is reached only after a break, so id always holds the ID of the first child not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
