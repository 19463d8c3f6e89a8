/*
 * Binds one topping tile: a FrameLayout root with three TextViews and a ToppingIconView from the
 * app's pizza UI package. inflate builds the layout and forwards the root to bind. bind resolves
 * the four children in field order and returns a binding only when all are found; otherwise it
 * throws naming the missing id.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torleria.nativeapp.R;
import com.torleria.nativeapp.ui.pizza.ToppingIconView;

public final class ItemPizzaToppingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView toppingAfter;

  @NonNull
  public final TextView toppingCount;

  @NonNull
  public final ToppingIconView toppingIcon;

  @NonNull
  public final TextView toppingName;

  private ItemPizzaToppingBinding(@NonNull FrameLayout rootView, @NonNull TextView toppingAfter,
      @NonNull TextView toppingCount, @NonNull ToppingIconView toppingIcon,
      @NonNull TextView toppingName) {
    this.rootView = rootView;
    this.toppingAfter = toppingAfter;
    this.toppingCount = toppingCount;
    this.toppingIcon = toppingIcon;
    this.toppingName = toppingName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPizzaToppingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPizzaToppingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater never attaches the view and a parent only sets layout
    // params; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_pizza_topping, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPizzaToppingBinding bind(@NonNull View rootView) {
    // id is set before each lookup. Example: with toppingAfter and toppingCount found but
    // toppingIcon absent, id is R.id.toppingIcon at the break, and toppingName is not looked up.
    int id;
    missingId: {
      id = R.id.toppingAfter;
      TextView toppingAfter = ViewBindings.findChildViewById(rootView, id);
      if (toppingAfter == null) {
        break missingId;
      }

      id = R.id.toppingCount;
      TextView toppingCount = ViewBindings.findChildViewById(rootView, id);
      if (toppingCount == null) {
        break missingId;
      }

      id = R.id.toppingIcon;
      // The lookup is typed as ToppingIconView, so a view with this id of another class throws
      // ClassCastException rather than breaking.
      ToppingIconView toppingIcon = ViewBindings.findChildViewById(rootView, id);
      if (toppingIcon == null) {
        break missingId;
      }

      id = R.id.toppingName;
      TextView toppingName = ViewBindings.findChildViewById(rootView, id);
      if (toppingName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new ItemPizzaToppingBinding((FrameLayout) rootView, toppingAfter, toppingCount,
          toppingIcon, toppingName);
    }
    // Only reached on a break; the message names the first id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
