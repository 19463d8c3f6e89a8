package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torleria.nativeapp.R;

/** Typed handles for R.layout.activity_lorva_lin_recipe, the one-recipe Cook Tonight screen. */
public final class ActivityLorvaLinRecipeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ctDetailBack;

  @NonNull
  public final TextView ctDetailDescription;

  @NonNull
  public final TextView ctDetailMeta;

  @NonNull
  public final TextView ctDetailMissing;

  @NonNull
  public final TextView ctDetailPantry;

  @NonNull
  public final TextView ctDetailReason;

  @NonNull
  public final TextView ctDetailSoonRow;

  @NonNull
  public final TextView ctDetailSteps;

  @NonNull
  public final TextView ctDetailSubs;

  @NonNull
  public final TextView ctDetailTitle;

  private ActivityLorvaLinRecipeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton ctDetailBack,
      @NonNull TextView ctDetailDescription,
      @NonNull TextView ctDetailMeta,
      @NonNull TextView ctDetailMissing,
      @NonNull TextView ctDetailPantry,
      @NonNull TextView ctDetailReason,
      @NonNull TextView ctDetailSoonRow,
      @NonNull TextView ctDetailSteps,
      @NonNull TextView ctDetailSubs,
      @NonNull TextView ctDetailTitle) {
    this.rootView = rootView;
    this.ctDetailBack = ctDetailBack;
    this.ctDetailDescription = ctDetailDescription;
    this.ctDetailMeta = ctDetailMeta;
    this.ctDetailMissing = ctDetailMissing;
    this.ctDetailPantry = ctDetailPantry;
    this.ctDetailReason = ctDetailReason;
    this.ctDetailSoonRow = ctDetailSoonRow;
    this.ctDetailSteps = ctDetailSteps;
    this.ctDetailSubs = ctDetailSubs;
    this.ctDetailTitle = ctDetailTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLorvaLinRecipeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLorvaLinRecipeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_lorva_lin_recipe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLorvaLinRecipeBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      id = R.id.ctDetailBack;
      ImageButton ctDetailBack = ViewBindings.findChildViewById(rootView, id);
      if (ctDetailBack == null) {
        break missingId;
      }

      id = R.id.ctDetailDescription;
      TextView ctDetailDescription = ViewBindings.findChildViewById(rootView, id);
      if (ctDetailDescription == null) {
        break missingId;
      }

      id = R.id.ctDetailMeta;
      TextView ctDetailMeta = ViewBindings.findChildViewById(rootView, id);
      if (ctDetailMeta == null) {
        break missingId;
      }

      id = R.id.ctDetailMissing;
      TextView ctDetailMissing = ViewBindings.findChildViewById(rootView, id);
      if (ctDetailMissing == null) {
        break missingId;
      }

      id = R.id.ctDetailPantry;
      TextView ctDetailPantry = ViewBindings.findChildViewById(rootView, id);
      if (ctDetailPantry == null) {
        break missingId;
      }

      id = R.id.ctDetailReason;
      TextView ctDetailReason = ViewBindings.findChildViewById(rootView, id);
      if (ctDetailReason == null) {
        break missingId;
      }

      id = R.id.ctDetailSoonRow;
      TextView ctDetailSoonRow = ViewBindings.findChildViewById(rootView, id);
      if (ctDetailSoonRow == null) {
        break missingId;
      }

      id = R.id.ctDetailSteps;
      TextView ctDetailSteps = ViewBindings.findChildViewById(rootView, id);
      if (ctDetailSteps == null) {
        break missingId;
      }

      id = R.id.ctDetailSubs;
      TextView ctDetailSubs = ViewBindings.findChildViewById(rootView, id);
      if (ctDetailSubs == null) {
        break missingId;
      }

      id = R.id.ctDetailTitle;
      TextView ctDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (ctDetailTitle == null) {
        break missingId;
      }

      return new ActivityLorvaLinRecipeBinding((LinearLayout) rootView, ctDetailBack,
          ctDetailDescription, ctDetailMeta, ctDetailMissing, ctDetailPantry, ctDetailReason,
          ctDetailSoonRow, ctDetailSteps, ctDetailSubs, ctDetailTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
