/*
 * Inflates or wraps the recipe card layout and keeps typed references to its four required
 * children: facts, kicker, plate and title, under a LinearLayout root. Both inflate overloads end
 * in bind. bind looks up each child by ID and, if any is absent, throws with that ID's resource
 * name.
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

import com.torleria.nativeapp.R;
import com.torleria.nativeapp.art.PlateArtView;

public final class ItemRecipeCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView facts;

  @NonNull
  public final TextView kicker;

  @NonNull
  public final PlateArtView plate;

  @NonNull
  public final TextView title;

  private ItemRecipeCardBinding(@NonNull LinearLayout rootView, @NonNull TextView facts,
      @NonNull TextView kicker, @NonNull PlateArtView plate, @NonNull TextView title) {
    this.rootView = rootView;
    this.facts = facts;
    this.kicker = kicker;
    this.plate = plate;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecipeCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecipeCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false even when the caller asked to attach, so
    // the parent's layout params still apply. Attaching is a separate step below, so parent must
    // be non-null whenever attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.item_recipe_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecipeCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in the order facts, kicker, plate, title, and the first null breaks out with
    // id still holding that child's ID. For example, if kicker is absent, the message names kicker
    // even when plate is also absent.
    missingId: {
      id = R.id.facts;
      TextView facts = ViewBindings.findChildViewById(rootView, id);
      if (facts == null) {
        break missingId;
      }

      id = R.id.kicker;
      TextView kicker = ViewBindings.findChildViewById(rootView, id);
      if (kicker == null) {
        break missingId;
      }

      id = R.id.plate;
      PlateArtView plate = ViewBindings.findChildViewById(rootView, id);
      if (plate == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails here with a ClassCastException
      // rather than the missing-view error.
      return new ItemRecipeCardBinding((LinearLayout) rootView, facts, kicker, plate, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
