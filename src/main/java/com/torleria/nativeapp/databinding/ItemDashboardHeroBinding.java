/*
 * Wraps the dashboard hero item layout so its child views can be reached through typed fields
 * instead of repeated id lookups. Callers either inflate the layout here or hand an already
 * inflated root to bind. bind looks up five child views by id and builds the binding only when
 * every one is found. Otherwise it throws a NullPointerException that names the first absent id.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torleria.nativeapp.R;

/**
 * Each field is assigned once in the private constructor, so a binding instance always refers to
 * the same view tree.
 */
public final class ItemDashboardHeroBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView heroCta;

  @NonNull
  public final ImageView heroIcon;

  @NonNull
  public final TextView heroSubtitle;

  @NonNull
  public final LinearLayout heroTextGroup;

  @NonNull
  public final TextView heroTitle;

  private ItemDashboardHeroBinding(@NonNull ConstraintLayout rootView, @NonNull TextView heroCta,
      @NonNull ImageView heroIcon, @NonNull TextView heroSubtitle,
      @NonNull LinearLayout heroTextGroup, @NonNull TextView heroTitle) {
    this.rootView = rootView;
    this.heroCta = heroCta;
    this.heroIcon = heroIcon;
    this.heroSubtitle = heroSubtitle;
    this.heroTextGroup = heroTextGroup;
    this.heroTitle = heroTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDashboardHeroBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the view is neither attached nor given layout params from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDashboardHeroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root rather than the parent,
    // then attaches it by hand; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_dashboard_hero, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDashboardHeroBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.heroCta;
      TextView heroCta = ViewBindings.findChildViewById(rootView, id);
      if (heroCta == null) {
        break missingId;
      }

      id = R.id.heroIcon;
      ImageView heroIcon = ViewBindings.findChildViewById(rootView, id);
      if (heroIcon == null) {
        break missingId;
      }

      id = R.id.heroSubtitle;
      TextView heroSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (heroSubtitle == null) {
        break missingId;
      }

      id = R.id.heroTextGroup;
      LinearLayout heroTextGroup = ViewBindings.findChildViewById(rootView, id);
      if (heroTextGroup == null) {
        break missingId;
      }

      id = R.id.heroTitle;
      TextView heroTitle = ViewBindings.findChildViewById(rootView, id);
      if (heroTitle == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast requires the layout's root to be a
      // ConstraintLayout.
      return new ItemDashboardHeroBinding((ConstraintLayout) rootView, heroCta, heroIcon,
          heroSubtitle, heroTextGroup, heroTitle);
    }
    // id still holds the last id assigned, which is the lookup that failed, and getResourceName
    // turns it into a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
