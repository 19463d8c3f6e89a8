/*
 * Binds the layout for one place entry: a LinearLayout root with five action MaterialButtons,
 * TextViews for the place details, and a horizontally scrolling LinearLayout of reasons. inflate
 * creates the tree and passes its root to bind. bind looks up all thirteen children in a fixed
 * order. It builds the binding only when every child is found, so each public field is non-null
 * once an instance exists. The first missing child ends the lookups and raises a
 * NullPointerException naming its id.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torleria.nativeapp.R;

public final class ItemPizzaPlaceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton callButton;

  @NonNull
  public final MaterialButton copyButton;

  @NonNull
  public final MaterialButton directionsButton;

  @NonNull
  public final MaterialButton osmButton;

  @NonNull
  public final TextView placeAddress;

  @NonNull
  public final TextView placeDistance;

  @NonNull
  public final TextView placeHours;

  @NonNull
  public final TextView placeName;

  @NonNull
  public final TextView placeNumber;

  @NonNull
  public final LinearLayout placeReasons;

  @NonNull
  public final HorizontalScrollView placeReasonsScroll;

  @NonNull
  public final TextView placeTier;

  @NonNull
  public final MaterialButton websiteButton;

  /**
   * Private, so instances come only from bind, after all thirteen views have been found.
   */
  private ItemPizzaPlaceBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton callButton, @NonNull MaterialButton copyButton,
      @NonNull MaterialButton directionsButton, @NonNull MaterialButton osmButton,
      @NonNull TextView placeAddress, @NonNull TextView placeDistance, @NonNull TextView placeHours,
      @NonNull TextView placeName, @NonNull TextView placeNumber,
      @NonNull LinearLayout placeReasons, @NonNull HorizontalScrollView placeReasonsScroll,
      @NonNull TextView placeTier, @NonNull MaterialButton websiteButton) {
    this.rootView = rootView;
    this.callButton = callButton;
    this.copyButton = copyButton;
    this.directionsButton = directionsButton;
    this.osmButton = osmButton;
    this.placeAddress = placeAddress;
    this.placeDistance = placeDistance;
    this.placeHours = placeHours;
    this.placeName = placeName;
    this.placeNumber = placeNumber;
    this.placeReasons = placeReasons;
    this.placeReasonsScroll = placeReasonsScroll;
    this.placeTier = placeTier;
    this.websiteButton = websiteButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPizzaPlaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPizzaPlaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so a parent only affects layout params; attaching is explicit, and
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_pizza_place, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPizzaPlaceBinding bind(@NonNull View rootView) {
    // id holds the id being looked up, so after a break it names the first missing view. Example:
    // if placeHours is absent, the six lookups before it succeed, id becomes R.id.placeHours, and
    // the six lookups after it are skipped.
    int id;
    missingId: {
      id = R.id.callButton;
      // Each lookup is typed by its variable, so a view with this id that is not a MaterialButton
      // throws ClassCastException instead of breaking.
      MaterialButton callButton = ViewBindings.findChildViewById(rootView, id);
      if (callButton == null) {
        break missingId;
      }

      id = R.id.copyButton;
      MaterialButton copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.directionsButton;
      MaterialButton directionsButton = ViewBindings.findChildViewById(rootView, id);
      if (directionsButton == null) {
        break missingId;
      }

      id = R.id.osmButton;
      MaterialButton osmButton = ViewBindings.findChildViewById(rootView, id);
      if (osmButton == null) {
        break missingId;
      }

      id = R.id.placeAddress;
      TextView placeAddress = ViewBindings.findChildViewById(rootView, id);
      if (placeAddress == null) {
        break missingId;
      }

      id = R.id.placeDistance;
      TextView placeDistance = ViewBindings.findChildViewById(rootView, id);
      if (placeDistance == null) {
        break missingId;
      }

      id = R.id.placeHours;
      TextView placeHours = ViewBindings.findChildViewById(rootView, id);
      if (placeHours == null) {
        break missingId;
      }

      id = R.id.placeName;
      TextView placeName = ViewBindings.findChildViewById(rootView, id);
      if (placeName == null) {
        break missingId;
      }

      id = R.id.placeNumber;
      TextView placeNumber = ViewBindings.findChildViewById(rootView, id);
      if (placeNumber == null) {
        break missingId;
      }

      id = R.id.placeReasons;
      // placeReasons is looked up from the root on its own, not through placeReasonsScroll, and
      // both must be present for the binding to be built.
      LinearLayout placeReasons = ViewBindings.findChildViewById(rootView, id);
      if (placeReasons == null) {
        break missingId;
      }

      id = R.id.placeReasonsScroll;
      HorizontalScrollView placeReasonsScroll = ViewBindings.findChildViewById(rootView, id);
      if (placeReasonsScroll == null) {
        break missingId;
      }

      id = R.id.placeTier;
      TextView placeTier = ViewBindings.findChildViewById(rootView, id);
      if (placeTier == null) {
        break missingId;
      }

      id = R.id.websiteButton;
      MaterialButton websiteButton = ViewBindings.findChildViewById(rootView, id);
      if (websiteButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout; the arguments follow
      // the constructor's order.
      return new ItemPizzaPlaceBinding((LinearLayout) rootView, callButton, copyButton,
          directionsButton, osmButton, placeAddress, placeDistance, placeHours, placeName,
          placeNumber, placeReasons, placeReasonsScroll, placeTier, websiteButton);
    }
    // Reached only through a break; getResourceName gives the readable name of the missing id for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
