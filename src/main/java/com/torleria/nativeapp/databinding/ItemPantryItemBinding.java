/*
 * Binds one pantry row: a LinearLayout root with delete and edit MaterialButtons and TextViews for
 * expiry, name and quantity. A caller either inflates the row layout, which forwards the new root
 * to bind, or binds a view that already exists. bind resolves the five children in a fixed order
 * and builds the binding only if every one is found; otherwise it throws naming the missing id.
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

import com.google.android.material.button.MaterialButton;
import com.torleria.nativeapp.R;

public final class ItemPantryItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton pantryDeleteBtn;

  @NonNull
  public final MaterialButton pantryEditBtn;

  @NonNull
  public final TextView pantryExpiry;

  @NonNull
  public final TextView pantryName;

  @NonNull
  public final TextView pantryQuantity;

  /**
   * Private, so bind is the only path that creates an instance, and it supplies only views it has
   * already found.
   */
  private ItemPantryItemBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton pantryDeleteBtn, @NonNull MaterialButton pantryEditBtn,
      @NonNull TextView pantryExpiry, @NonNull TextView pantryName,
      @NonNull TextView pantryQuantity) {
    this.rootView = rootView;
    this.pantryDeleteBtn = pantryDeleteBtn;
    this.pantryEditBtn = pantryEditBtn;
    this.pantryExpiry = pantryExpiry;
    this.pantryName = pantryName;
    this.pantryQuantity = pantryQuantity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPantryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPantryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, a parent only sets layout params; attachToParent true requires a
    // non-null parent for the addView call.
    View root = inflater.inflate(R.layout.item_pantry_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPantryItemBinding bind(@NonNull View rootView) {
    // id records each id before its lookup, so a break leaves it on the missing one. Example: if
    // pantryEditBtn is absent, pantryDeleteBtn is found, id becomes R.id.pantryEditBtn, and the
    // three TextView lookups never run.
    int id;
    missingId: {
      id = R.id.pantryDeleteBtn;
      // The lookup is typed by this variable, so a non-MaterialButton view with this id throws
      // ClassCastException at the assignment.
      MaterialButton pantryDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (pantryDeleteBtn == null) {
        break missingId;
      }

      id = R.id.pantryEditBtn;
      MaterialButton pantryEditBtn = ViewBindings.findChildViewById(rootView, id);
      if (pantryEditBtn == null) {
        break missingId;
      }

      id = R.id.pantryExpiry;
      TextView pantryExpiry = ViewBindings.findChildViewById(rootView, id);
      if (pantryExpiry == null) {
        break missingId;
      }

      id = R.id.pantryName;
      TextView pantryName = ViewBindings.findChildViewById(rootView, id);
      if (pantryName == null) {
        break missingId;
      }

      id = R.id.pantryQuantity;
      TextView pantryQuantity = ViewBindings.findChildViewById(rootView, id);
      if (pantryQuantity == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ItemPantryItemBinding((LinearLayout) rootView, pantryDeleteBtn, pantryEditBtn,
          pantryExpiry, pantryName, pantryQuantity);
    }
    // Reached only after a break; the numeric id becomes its resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
