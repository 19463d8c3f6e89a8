/*
 * Binds the pizza maker layout: a FrameLayout root with a stage, a pizza view, a step track, a
 * drag ghost view, a toolbar and an included controls view. The controls view is wrapped in its
 * own nested binding. bind looks up each child in a fixed order and passes the controls view to
 * PizzaMakerControlsBinding.bind as soon as it is found. The first missing id is reported in a
 * NullPointerException.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.torleria.nativeapp.R;
import com.torleria.nativeapp.ui.pizza.DragGhostView;
import com.torleria.nativeapp.ui.pizza.PizzaView;
import com.torleria.nativeapp.ui.pizza.StepTrackView;

public final class ActivityPizzaMakerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This field holds a nested binding, not a view. The views inside the included controls layout
   * are reached through it.
   */
  @NonNull
  public final PizzaMakerControlsBinding controls;

  @NonNull
  public final DragGhostView dragGhost;

  /**
   * The same object as rootView; bind takes it from the root itself instead of looking it up.
   */
  @NonNull
  public final FrameLayout pizzaRoot;

  @NonNull
  public final PizzaView pizzaView;

  @NonNull
  public final FrameLayout stage;

  @NonNull
  public final StepTrackView stepTrack;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityPizzaMakerBinding(@NonNull FrameLayout rootView,
      @NonNull PizzaMakerControlsBinding controls, @NonNull DragGhostView dragGhost,
      @NonNull FrameLayout pizzaRoot, @NonNull PizzaView pizzaView, @NonNull FrameLayout stage,
      @NonNull StepTrackView stepTrack, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.controls = controls;
    this.dragGhost = dragGhost;
    this.pizzaRoot = pizzaRoot;
    this.pizzaView = pizzaView;
    this.stage = stage;
    this.stepTrack = stepTrack;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPizzaMakerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPizzaMakerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pizza_maker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPizzaMakerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.controls;
      // The view is kept as a plain View because it is only handed to the nested bind.
      View controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }
      // The nested bind runs before dragGhost and the later views are looked up, so anything it
      // throws surfaces before a later missing id here could be reported.
      PizzaMakerControlsBinding binding_controls = PizzaMakerControlsBinding.bind(controls);

      id = R.id.dragGhost;
      DragGhostView dragGhost = ViewBindings.findChildViewById(rootView, id);
      if (dragGhost == null) {
        break missingId;
      }

      // The root is cast rather than looked up, and id is not updated, so this step can fail only
      // with ClassCastException, never with the missing-view message.
      FrameLayout pizzaRoot = (FrameLayout) rootView;

      id = R.id.pizzaView;
      PizzaView pizzaView = ViewBindings.findChildViewById(rootView, id);
      if (pizzaView == null) {
        break missingId;
      }

      id = R.id.stage;
      FrameLayout stage = ViewBindings.findChildViewById(rootView, id);
      if (stage == null) {
        break missingId;
      }

      id = R.id.stepTrack;
      StepTrackView stepTrack = ViewBindings.findChildViewById(rootView, id);
      if (stepTrack == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root goes in twice, once as rootView and once as pizzaRoot, so both fields hold one
      // FrameLayout.
      return new ActivityPizzaMakerBinding((FrameLayout) rootView, binding_controls, dragGhost,
          pizzaRoot, pizzaView, stage, stepTrack, toolbar);
    }
    // For example, a missing stepTrack produces a message whose resource name ends in
    // id/stepTrack.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
