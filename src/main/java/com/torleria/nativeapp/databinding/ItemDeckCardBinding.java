/*
 * Binds the item_deck_card layout: a LinearLayout root that doubles as the card, with five child
 * views found by ID. inflate builds the layout and passes the tree to bind. bind casts the root
 * first, then looks up the children in turn, and throws NullPointerException naming the first
 * missing ID. The deckCard field and getRoot return the same object.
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

public final class ItemDeckCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not looked up by ID. It is the root itself, so deckCard == getRoot() for every instance.
   */
  @NonNull
  public final LinearLayout deckCard;

  @NonNull
  public final TextView facts;

  @NonNull
  public final TextView kicker;

  /**
   * Typed as PlateArtView, so a view with this ID of another class fails with ClassCastException
   * when bind assigns it.
   */
  @NonNull
  public final PlateArtView plate;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView why;

  /**
   * Private, so instances come only from bind. The first two parameters receive the same object.
   */
  private ItemDeckCardBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout deckCard,
      @NonNull TextView facts, @NonNull TextView kicker, @NonNull PlateArtView plate,
      @NonNull TextView title, @NonNull TextView why) {
    this.rootView = rootView;
    this.deckCard = deckCard;
    this.facts = facts;
    this.kicker = kicker;
    this.plate = plate;
    this.title = title;
    this.why = why;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeckCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeckCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that a given parent only supplies layout params; the addView below
    // does the attaching.
    View root = inflater.inflate(R.layout.item_deck_card, parent, false);
    // With attachToParent true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeckCardBinding bind(@NonNull View rootView) {
    // The root view itself is the deck card.
    LinearLayout deckCard = (LinearLayout) rootView;

    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // deckCard was cast before this block, so a root that is not a LinearLayout fails with
    // ClassCastException before any child lookup. After that, id tracks each lookup so that a
    // break leaves the missing ID in it.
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

      id = R.id.why;
      TextView why = ViewBindings.findChildViewById(rootView, id);
      if (why == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once, already cast, as deckCard.
      return new ItemDeckCardBinding((LinearLayout) rootView, deckCard, facts, kicker, plate, title,
          why);
    }
    // Builds the message from the resource name, e.g. "com.torleria.nativeapp:id/plate" when
    // the plate view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
