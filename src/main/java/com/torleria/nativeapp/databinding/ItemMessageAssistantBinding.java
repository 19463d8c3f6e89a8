/*
 * Binds the layout for one assistant message, a LinearLayout root holding the text bubble, a
 * horizontally scrolling row of follow-ups, a container for recipe cards, a report button and two
 * tag texts. inflate creates the view tree and passes its root to bind. bind then looks up the
 * seven children in declaration order and either returns a binding holding all of them or throws.
 * Callers reach the children through the public final fields, and reach the root through getRoot.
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

import com.torleria.nativeapp.R;

public final class ItemMessageAssistantBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bubble;

  @NonNull
  public final HorizontalScrollView followupScroll;

  @NonNull
  public final LinearLayout followups;

  @NonNull
  public final LinearLayout recipeCards;

  @NonNull
  public final TextView reportButton;

  @NonNull
  public final TextView sourceTag;

  @NonNull
  public final TextView understood;

  /**
   * Private, so instances exist only after bind has found all seven views.
   */
  private ItemMessageAssistantBinding(@NonNull LinearLayout rootView, @NonNull TextView bubble,
      @NonNull HorizontalScrollView followupScroll, @NonNull LinearLayout followups,
      @NonNull LinearLayout recipeCards, @NonNull TextView reportButton,
      @NonNull TextView sourceTag, @NonNull TextView understood) {
    this.rootView = rootView;
    this.bubble = bubble;
    this.followupScroll = followupScroll;
    this.followups = followups;
    this.recipeCards = recipeCards;
    this.reportButton = reportButton;
    this.sourceTag = sourceTag;
    this.understood = understood;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageAssistantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageAssistantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params because attachToRoot is false; addView then
    // runs only on request and throws if parent is null.
    View root = inflater.inflate(R.layout.item_message_assistant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageAssistantBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress. Example: with bubble and followupScroll present but
    // followups absent, id is R.id.followups at the break, and the error names followups, not any
    // later view.
    int id;
    missingId: {
      id = R.id.bubble;
      TextView bubble = ViewBindings.findChildViewById(rootView, id);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.followupScroll;
      // The generic lookup takes its type from this variable, so a view with this id of another
      // class throws ClassCastException here instead of returning null.
      HorizontalScrollView followupScroll = ViewBindings.findChildViewById(rootView, id);
      if (followupScroll == null) {
        break missingId;
      }

      id = R.id.followups;
      LinearLayout followups = ViewBindings.findChildViewById(rootView, id);
      if (followups == null) {
        break missingId;
      }

      id = R.id.recipeCards;
      LinearLayout recipeCards = ViewBindings.findChildViewById(rootView, id);
      if (recipeCards == null) {
        break missingId;
      }

      id = R.id.reportButton;
      TextView reportButton = ViewBindings.findChildViewById(rootView, id);
      if (reportButton == null) {
        break missingId;
      }

      id = R.id.sourceTag;
      TextView sourceTag = ViewBindings.findChildViewById(rootView, id);
      if (sourceTag == null) {
        break missingId;
      }

      id = R.id.understood;
      TextView understood = ViewBindings.findChildViewById(rootView, id);
      if (understood == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of the given view is not a LinearLayout.
      return new ItemMessageAssistantBinding((LinearLayout) rootView, bubble, followupScroll,
          followups, recipeCards, reportButton, sourceTag, understood);
    }
    // Only reached through a break; the readable resource name of the missing id goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
