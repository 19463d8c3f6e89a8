/*
 * Binds one row of the pizza-part list: a LinearLayout root with a ProgressBar and two TextViews
 * for a label and points. inflate builds the layout and passes the root to bind. bind finds the
 * three children in field order and returns a binding only when all of them are present; otherwise
 * it throws naming the missing id.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torleria.nativeapp.R;

public final class ItemPizzaPartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar partBar;

  @NonNull
  public final TextView partLabel;

  @NonNull
  public final TextView partPoints;

  private ItemPizzaPartBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar partBar,
      @NonNull TextView partLabel, @NonNull TextView partPoints) {
    this.rootView = rootView;
    this.partBar = partBar;
    this.partLabel = partLabel;
    this.partPoints = partPoints;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPizzaPartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPizzaPartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches because attachToRoot is false; a parent only supplies layout
    // params, and attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_pizza_part, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPizzaPartBinding bind(@NonNull View rootView) {
    // id is updated before each lookup. Example: if partLabel is missing, partBar is found, id
    // becomes R.id.partLabel, and partPoints is never looked up.
    int id;
    missingId: {
      id = R.id.partBar;
      ProgressBar partBar = ViewBindings.findChildViewById(rootView, id);
      if (partBar == null) {
        break missingId;
      }

      id = R.id.partLabel;
      TextView partLabel = ViewBindings.findChildViewById(rootView, id);
      if (partLabel == null) {
        break missingId;
      }

      id = R.id.partPoints;
      TextView partPoints = ViewBindings.findChildViewById(rootView, id);
      if (partPoints == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ItemPizzaPartBinding((LinearLayout) rootView, partBar, partLabel, partPoints);
    }
    // Only reached on a break; the message carries the resource name of the first id not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
