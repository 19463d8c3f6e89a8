/*
 * Binds the converter screen's layout to typed view fields, found by id under a LinearLayout root.
 * inflate builds the view tree and hands it to bind, which checks each of the eight views in turn
 * and throws naming the first absent id. Seven of the views are also exposed through a second set
 * of fields that point at the same objects, so either name reaches the same view.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.torleria.nativeapp.R;

public final class ActivityConverterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText amount;

  @NonNull
  public final MaterialButton convert;

  @NonNull
  public final AutoCompleteTextView fromUnit;

  @NonNull
  public final TextInputEditText ingredient;

  @NonNull
  public final TextView note;

  @NonNull
  public final TextView result;

  @NonNull
  public final AutoCompleteTextView toUnit;

  /**
   * The toolbar is the one view with no second name below.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  /** The same views under the names the converter screen reads. */
  @NonNull
  public final TextInputEditText amountInput;

  /**
   * Same object as convert, so a click listener set through either field replaces one set through
   * the other.
   */
  @NonNull
  public final MaterialButton convertButton;

  @NonNull
  public final AutoCompleteTextView fromUnitInput;

  @NonNull
  public final TextInputEditText ingredientInput;

  /**
   * The note view under another name, not a separate message area.
   */
  @NonNull
  public final TextView messageView;

  @NonNull
  public final TextView resultView;

  @NonNull
  public final AutoCompleteTextView toUnitInput;

  public ActivityConverterBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText amount, @NonNull MaterialButton convert,
      @NonNull AutoCompleteTextView fromUnit, @NonNull TextInputEditText ingredient,
      @NonNull TextView note, @NonNull TextView result, @NonNull AutoCompleteTextView toUnit,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.amount = amount;
    this.convert = convert;
    this.fromUnit = fromUnit;
    this.ingredient = ingredient;
    this.note = note;
    this.result = result;
    this.toUnit = toUnit;
    this.toolbar = toolbar;
    // Each alias is assigned from the same argument as its pair, so amount == amountInput holds
    // for every instance. Setting text through amountInput changes what amount shows.
    this.amountInput = amount;
    this.convertButton = convert;
    this.fromUnitInput = fromUnit;
    this.ingredientInput = ingredient;
    this.messageView = note;
    this.resultView = result;
    this.toUnitInput = toUnit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConverterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConverterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false so the returned view is the layout root and not parent, which bind needs
    // for its cast.
    View root = inflater.inflate(R.layout.activity_converter, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConverterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Lookups run in field order with id set first; if both fromUnit and toUnit are absent,
    // fromUnit's name is reported.
    missingId: {
      id = R.id.amount;
      TextInputEditText amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.convert;
      MaterialButton convert = ViewBindings.findChildViewById(rootView, id);
      if (convert == null) {
        break missingId;
      }

      id = R.id.fromUnit;
      AutoCompleteTextView fromUnit = ViewBindings.findChildViewById(rootView, id);
      if (fromUnit == null) {
        break missingId;
      }

      id = R.id.ingredient;
      TextInputEditText ingredient = ViewBindings.findChildViewById(rootView, id);
      if (ingredient == null) {
        break missingId;
      }

      id = R.id.note;
      TextView note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.result;
      TextView result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      id = R.id.toUnit;
      AutoCompleteTextView toUnit = ViewBindings.findChildViewById(rootView, id);
      if (toUnit == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the aliases are filled by the constructor
      // from these same views.
      return new ActivityConverterBinding((LinearLayout) rootView, amount, convert, fromUnit,
          ingredient, note, result, toUnit, toolbar);
    }
    // Only a break reaches here; the id is turned into its resource name for the message, and
    // getResourceName throws if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
