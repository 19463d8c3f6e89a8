/*
 * Binds the item_cook_tonight_recipe layout, whose root is a CardView, to typed fields for two
 * buttons and six text views. inflate builds that layout and passes the tree to bind. bind looks
 * up the eight IDs in turn and builds the binding only if all of them are found; otherwise it
 * throws NullPointerException naming the first one missing.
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

import com.google.android.material.button.MaterialButton;
import com.torleria.nativeapp.R;

public final class ItemLorvaLinRecipeBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; typed CardView because bind casts the root to that type.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton ctCardCook;

  @NonNull
  public final TextView ctCardCounts;

  @NonNull
  public final TextView ctCardMeta;

  @NonNull
  public final TextView ctCardReason;

  @NonNull
  public final MaterialButton ctCardReplace;

  @NonNull
  public final TextView ctCardReport;

  @NonNull
  public final TextView ctCardSoon;

  @NonNull
  public final TextView ctCardTitle;

  /**
   * Private, so every instance comes from bind with all eight views found.
   */
  private ItemLorvaLinRecipeBinding(@NonNull CardView rootView,
      @NonNull MaterialButton ctCardCook, @NonNull TextView ctCardCounts,
      @NonNull TextView ctCardMeta, @NonNull TextView ctCardReason,
      @NonNull MaterialButton ctCardReplace, @NonNull TextView ctCardReport,
      @NonNull TextView ctCardSoon, @NonNull TextView ctCardTitle) {
    this.rootView = rootView;
    this.ctCardCook = ctCardCook;
    this.ctCardCounts = ctCardCounts;
    this.ctCardMeta = ctCardMeta;
    this.ctCardReason = ctCardReason;
    this.ctCardReplace = ctCardReplace;
    this.ctCardReport = ctCardReport;
    this.ctCardSoon = ctCardSoon;
    this.ctCardTitle = ctCardTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLorvaLinRecipeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLorvaLinRecipeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The resource inflated is item_cook_tonight_recipe. attachToRoot stays false so that a given
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.item_cook_tonight_recipe, parent, false);
    // With attachToParent true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a failed lookup throws with the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static ItemLorvaLinRecipeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The IDs are checked in the order written. Example: if ctCardReason and ctCardTitle are both
    // missing, three lookups pass and ctCardReason, the fourth, is the one named.
    missingId: {
      id = R.id.ctCardCook;
      // The result takes the variable's type, so a view with this ID that is not a MaterialButton
      // fails with ClassCastException rather than the NullPointerException below.
      MaterialButton ctCardCook = ViewBindings.findChildViewById(rootView, id);
      if (ctCardCook == null) {
        break missingId;
      }

      id = R.id.ctCardCounts;
      TextView ctCardCounts = ViewBindings.findChildViewById(rootView, id);
      if (ctCardCounts == null) {
        break missingId;
      }

      id = R.id.ctCardMeta;
      TextView ctCardMeta = ViewBindings.findChildViewById(rootView, id);
      if (ctCardMeta == null) {
        break missingId;
      }

      id = R.id.ctCardReason;
      TextView ctCardReason = ViewBindings.findChildViewById(rootView, id);
      if (ctCardReason == null) {
        break missingId;
      }

      id = R.id.ctCardReplace;
      MaterialButton ctCardReplace = ViewBindings.findChildViewById(rootView, id);
      if (ctCardReplace == null) {
        break missingId;
      }

      id = R.id.ctCardReport;
      TextView ctCardReport = ViewBindings.findChildViewById(rootView, id);
      if (ctCardReport == null) {
        break missingId;
      }

      id = R.id.ctCardSoon;
      TextView ctCardSoon = ViewBindings.findChildViewById(rootView, id);
      if (ctCardSoon == null) {
        break missingId;
      }

      id = R.id.ctCardTitle;
      TextView ctCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (ctCardTitle == null) {
        break missingId;
      }

      // The cast to CardView comes after all eight lookups, so a root of another type fails here
      // with ClassCastException.
      return new ItemLorvaLinRecipeBinding((CardView) rootView, ctCardCook, ctCardCounts,
          ctCardMeta, ctCardReason, ctCardReplace, ctCardReport, ctCardSoon, ctCardTitle);
    }
    // Resolves the failing ID to its resource name for the exception message, e.g.
    // "com.torleria.nativeapp:id/ctCardTitle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
