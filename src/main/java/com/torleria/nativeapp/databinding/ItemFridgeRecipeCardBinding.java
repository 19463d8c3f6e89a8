/*
 * Binds a recipe card layout whose root is a CardView and exposes its six required TextViews as
 * public final fields. Callers either inflate the layout, which passes the new root to bind, or
 * call bind on a view they already hold. bind looks each child up by id in a fixed order and
 * builds the binding only when all six are found. Otherwise it throws a NullPointerException
 * naming the first id that was not found.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torleria.nativeapp.R;

public final class ItemFridgeRecipeCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView recipeAvailable;

  @NonNull
  public final TextView recipeInstructions;

  @NonNull
  public final TextView recipeMissing;

  @NonNull
  public final TextView recipeName;

  @NonNull
  public final TextView recipePrepTime;

  @NonNull
  public final TextView recipeReport;

  /**
   * Private, so every instance comes from bind, which has already found each view before calling
   * this.
   */
  private ItemFridgeRecipeCardBinding(@NonNull CardView rootView,
      @NonNull TextView recipeAvailable, @NonNull TextView recipeInstructions,
      @NonNull TextView recipeMissing, @NonNull TextView recipeName,
      @NonNull TextView recipePrepTime, @NonNull TextView recipeReport) {
    this.rootView = rootView;
    this.recipeAvailable = recipeAvailable;
    this.recipeInstructions = recipeInstructions;
    this.recipeMissing = recipeMissing;
    this.recipeName = recipeName;
    this.recipePrepTime = recipePrepTime;
    this.recipeReport = recipeReport;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFridgeRecipeCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFridgeRecipeCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view while a non-null parent still
    // shapes its layout params; the explicit addView then needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_fridge_recipe_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFridgeRecipeCardBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so after a break it names the view that was not found.
    // Example: if recipeMissing is absent, the first two lookups succeed, id becomes
    // R.id.recipeMissing, the break skips the remaining lookups, and the message names
    // recipeMissing.
    int id;
    missingId: {
      id = R.id.recipeAvailable;
      TextView recipeAvailable = ViewBindings.findChildViewById(rootView, id);
      if (recipeAvailable == null) {
        break missingId;
      }

      id = R.id.recipeInstructions;
      TextView recipeInstructions = ViewBindings.findChildViewById(rootView, id);
      if (recipeInstructions == null) {
        break missingId;
      }

      id = R.id.recipeMissing;
      TextView recipeMissing = ViewBindings.findChildViewById(rootView, id);
      if (recipeMissing == null) {
        break missingId;
      }

      id = R.id.recipeName;
      TextView recipeName = ViewBindings.findChildViewById(rootView, id);
      if (recipeName == null) {
        break missingId;
      }

      id = R.id.recipePrepTime;
      TextView recipePrepTime = ViewBindings.findChildViewById(rootView, id);
      if (recipePrepTime == null) {
        break missingId;
      }

      id = R.id.recipeReport;
      TextView recipeReport = ViewBindings.findChildViewById(rootView, id);
      if (recipeReport == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CardView.
      return new ItemFridgeRecipeCardBinding((CardView) rootView, recipeAvailable,
          recipeInstructions, recipeMissing, recipeName, recipePrepTime, recipeReport);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
