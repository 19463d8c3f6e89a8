/*
 * Binds R.layout.activity_flavor_pairing, whose top view must be a LinearLayout, by looking up its
 * required children and throwing NullPointerException at the first absent one. Three of them are
 * also exposed under a second field name, so each such pair refers to one shared view object.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.torleria.nativeapp.R;

public final class ActivityFlavorPairingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton addButton;

  @NonNull
  public final TextInputEditText ingredientInput;

  @NonNull
  public final LinearLayout results;

  @NonNull
  public final ChipGroup tags;

  @NonNull
  public final MaterialToolbar toolbar;

  /** The same views under the names the flavor pairing screen reads. */
  @NonNull
  public final TextInputEditText searchInput;

  @NonNull
  public final LinearLayout sectionContainer;

  @NonNull
  public final ChipGroup chipGroup;

  /**
   * Public, so a binding can also be built outside bind. Even then the alias fields are filled
   * from the same arguments, which keeps each pair identical.
   */
  public ActivityFlavorPairingBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton addButton, @NonNull TextInputEditText ingredientInput,
      @NonNull LinearLayout results, @NonNull ChipGroup tags, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.ingredientInput = ingredientInput;
    this.results = results;
    this.tags = tags;
    this.toolbar = toolbar;
    // Each alias is the parameter object itself. Text typed into searchInput is ingredientInput's
    // text, and children added to sectionContainer or chipGroup appear under results or tags.
    this.searchInput = ingredientInput;
    this.sectionContainer = results;
    this.chipGroup = tags;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFlavorPairingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFlavorPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout's own root, which bind casts to LinearLayout.
    // Attaching, when requested, happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_flavor_pairing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFlavorPairingBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // With tags absent, addButton, ingredientInput and results pass, id holds R.id.tags at the
    // break, and toolbar is never searched.
    missingId:
    {
      id = R.id.addButton;
      MaterialButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.ingredientInput;
      TextInputEditText ingredientInput = ViewBindings.findChildViewById(rootView, id);
      if (ingredientInput == null) {
        break missingId;
      }

      id = R.id.results;
      LinearLayout results = ViewBindings.findChildViewById(rootView, id);
      if (results == null) {
        break missingId;
      }

      id = R.id.tags;
      ChipGroup tags = ViewBindings.findChildViewById(rootView, id);
      if (tags == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Only the looked-up views are passed in. The three alias fields are filled inside the
      // constructor, not found by id.
      return new ActivityFlavorPairingBinding((LinearLayout) rootView, addButton, ingredientInput,
          results, tags, toolbar);
    }
    // Yields a name such as com.torleria.nativeapp:id/tags.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so the message always names one of the ids checked above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
