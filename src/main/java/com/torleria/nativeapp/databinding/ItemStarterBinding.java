/*
 * Inflates or wraps the starter item layout and keeps typed references to its three required
 * children, starterLine, starterPlate and starterTitle, under a LinearLayout root. Both inflate
 * overloads end in bind, which looks up each child by ID and throws, naming the first ID not
 * found.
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

public final class ItemStarterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView starterLine;

  @NonNull
  public final PlateArtView starterPlate;

  @NonNull
  public final TextView starterTitle;

  private ItemStarterBinding(@NonNull LinearLayout rootView, @NonNull TextView starterLine,
      @NonNull PlateArtView starterPlate, @NonNull TextView starterTitle) {
    this.rootView = rootView;
    this.starterLine = starterLine;
    this.starterPlate = starterPlate;
    this.starterTitle = starterTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStarterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStarterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the parent's layout params still apply, then added by
    // hand below. With attachToParent true, parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.item_starter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStarterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in the order starterLine, starterPlate, starterTitle, and the first null
    // breaks out with id holding that child's ID. For example, if starterPlate is absent, the
    // error names starterPlate whatever starterTitle's state.
    missingId: {
      id = R.id.starterLine;
      TextView starterLine = ViewBindings.findChildViewById(rootView, id);
      if (starterLine == null) {
        break missingId;
      }

      id = R.id.starterPlate;
      PlateArtView starterPlate = ViewBindings.findChildViewById(rootView, id);
      if (starterPlate == null) {
        break missingId;
      }

      id = R.id.starterTitle;
      TextView starterTitle = ViewBindings.findChildViewById(rootView, id);
      if (starterTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException.
      return new ItemStarterBinding((LinearLayout) rootView, starterLine, starterPlate,
          starterTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
