/*
 * Inflates the recipe detail layout, binds twenty-one of its views and republishes them under a
 * second set of twenty field names, so code written against either naming reaches the same
 * objects. inflate builds the tree from R.layout.activity_recipe_detail and passes it to bind,
 * which checks each id in a fixed order. A public constructor lets a caller that already holds the
 * views build a binding directly, looking up only the scroll view itself. All alias fields are set
 * in the private constructor, so both paths produce the same mapping.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.torleria.nativeapp.R;
import com.torleria.nativeapp.art.PlateArtView;

public final class ActivityRecipeDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton askButton;

  @NonNull
  public final MaterialButton copyListButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView dietLine;

  @NonNull
  public final LinearLayout energyBar;

  @NonNull
  public final LinearLayout energyCard;

  @NonNull
  public final TextView energyLegend;

  @NonNull
  public final TextView energyTitle;

  @NonNull
  public final LinearLayout ingredientsList;

  @NonNull
  public final TextView kicker;

  @NonNull
  public final TextView meta;

  /**
   * Typed as the app's PlateArtView, so bind needs a view of that class or a subclass under the
   * plate id; any other type fails the cast where bind assigns it.
   */
  @NonNull
  public final PlateArtView plate;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final TextView servingsLabel;

  @NonNull
  public final ImageButton servingsMinus;

  @NonNull
  public final ImageButton servingsPlus;

  @NonNull
  public final LinearLayout stepsList;

  @NonNull
  public final TextView title;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView webLink;

  /** The same views under the names the detail screen and its loader (RecipeLoader) read. */
  @NonNull
  public final TextView servingsText;

  @NonNull
  public final ImageButton decreaseButton;

  @NonNull
  public final ImageButton increaseButton;

  @NonNull
  public final LinearLayout ingredientsContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final PlateArtView plateArt;

  /**
   * The alias names do not follow the source names one to one: metaText holds kicker and statsText
   * holds meta.
   */
  @NonNull
  public final TextView metaText;

  @NonNull
  public final TextView statsText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView tagsText;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final TextView secondaryAction;

  /**
   * favoriteButton and shareButton are the same ImageButtons as servingsMinus and servingsPlus, so
   * a click listener set through one name replaces one set through the other.
   */
  @NonNull
  public final ImageButton favoriteButton;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final MaterialButton printButton;

  @NonNull
  public final LinearLayout macroSection;

  @NonNull
  public final TextView caloriesText;

  @NonNull
  public final LinearLayout macroBar;

  @NonNull
  public final TextView macroDetailText;

  @NonNull
  public final LinearLayout stepsContainer;

  /**
   * Private: instances come from bind(), which has already checked each argument for null, or from
   * the screen's constructor below.
   */
  private ActivityRecipeDetailBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton askButton, @NonNull MaterialButton copyListButton,
      @NonNull TextView description, @NonNull TextView dietLine, @NonNull LinearLayout energyBar,
      @NonNull LinearLayout energyCard, @NonNull TextView energyLegend,
      @NonNull TextView energyTitle, @NonNull LinearLayout ingredientsList, @NonNull TextView kicker,
      @NonNull TextView meta, @NonNull PlateArtView plate, @NonNull MaterialButton saveButton,
      @NonNull NestedScrollView scroll, @NonNull TextView servingsLabel,
      @NonNull ImageButton servingsMinus, @NonNull ImageButton servingsPlus,
      @NonNull LinearLayout stepsList, @NonNull TextView title, @NonNull MaterialToolbar toolbar,
      @NonNull TextView webLink) {
    // The first twenty-one assignments store the views and the rest store the same references
    // under alias names, so aliases add no lookups and always match their sources.
    this.rootView = rootView;
    this.askButton = askButton;
    this.copyListButton = copyListButton;
    this.description = description;
    this.dietLine = dietLine;
    this.energyBar = energyBar;
    this.energyCard = energyCard;
    this.energyLegend = energyLegend;
    this.energyTitle = energyTitle;
    this.ingredientsList = ingredientsList;
    this.kicker = kicker;
    this.meta = meta;
    this.plate = plate;
    this.saveButton = saveButton;
    this.scroll = scroll;
    this.servingsLabel = servingsLabel;
    this.servingsMinus = servingsMinus;
    this.servingsPlus = servingsPlus;
    this.stepsList = stepsList;
    this.title = title;
    this.toolbar = toolbar;
    this.webLink = webLink;
    // Mapping example: caloriesText is energyTitle and macroBar is energyBar, so setting text on
    // caloriesText changes energyTitle.
    this.servingsText = servingsLabel;
    this.decreaseButton = servingsMinus;
    this.increaseButton = servingsPlus;
    this.ingredientsContainer = ingredientsList;
    this.titleText = title;
    this.plateArt = plate;
    this.metaText = kicker;
    this.statsText = meta;
    this.descriptionText = description;
    this.tagsText = dietLine;
    this.primaryButton = askButton;
    this.secondaryAction = webLink;
    this.favoriteButton = servingsMinus;
    this.shareButton = servingsPlus;
    this.printButton = copyListButton;
    this.macroSection = energyCard;
    this.caloriesText = energyTitle;
    this.macroBar = energyBar;
    this.macroDetailText = energyLegend;
    this.stepsContainer = stepsList;
  }

  /**
   * The detail screen's own form: the views in id order, without the scroll view, which must be
   * present under the root but is looked up here.
   */
  public ActivityRecipeDetailBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton askButton, @NonNull MaterialButton copyListButton,
      @NonNull TextView description, @NonNull TextView dietLine, @NonNull LinearLayout energyBar,
      @NonNull LinearLayout energyCard, @NonNull TextView energyLegend,
      @NonNull TextView energyTitle, @NonNull LinearLayout ingredientsList, @NonNull TextView kicker,
      @NonNull TextView meta, @NonNull PlateArtView plate, @NonNull MaterialButton saveButton,
      @NonNull TextView servingsLabel, @NonNull ImageButton servingsMinus,
      @NonNull ImageButton servingsPlus, @NonNull LinearLayout stepsList, @NonNull TextView title,
      @NonNull MaterialToolbar toolbar, @NonNull TextView webLink) {
    // Only the scroll view is resolved here. It is placed between saveButton and servingsLabel to
    // keep the argument order the private constructor expects.
    this(rootView, askButton, copyListButton, description, dietLine, energyBar, energyCard,
        energyLegend, energyTitle, ingredientsList, kicker, meta, plate, saveButton,
        ViewBindings.findChildViewById(rootView, R.id.scroll), servingsLabel, servingsMinus,
        servingsPlus, stepsList, title, toolbar, webLink);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecipeDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecipeDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes layout params; the addView below attaches the root when attachToParent is
    // true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_recipe_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks all twenty-one ids, scroll included, and requires rootView to be a LinearLayout for the
   * cast in the return.
   */
  @NonNull
  public static ActivityRecipeDetailBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.askButton;
      MaterialButton askButton = ViewBindings.findChildViewById(rootView, id);
      if (askButton == null) {
        break missingId;
      }

      id = R.id.copyListButton;
      MaterialButton copyListButton = ViewBindings.findChildViewById(rootView, id);
      if (copyListButton == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.dietLine;
      TextView dietLine = ViewBindings.findChildViewById(rootView, id);
      if (dietLine == null) {
        break missingId;
      }

      id = R.id.energyBar;
      LinearLayout energyBar = ViewBindings.findChildViewById(rootView, id);
      if (energyBar == null) {
        break missingId;
      }

      id = R.id.energyCard;
      LinearLayout energyCard = ViewBindings.findChildViewById(rootView, id);
      if (energyCard == null) {
        break missingId;
      }

      id = R.id.energyLegend;
      TextView energyLegend = ViewBindings.findChildViewById(rootView, id);
      if (energyLegend == null) {
        break missingId;
      }

      id = R.id.energyTitle;
      TextView energyTitle = ViewBindings.findChildViewById(rootView, id);
      if (energyTitle == null) {
        break missingId;
      }

      id = R.id.ingredientsList;
      LinearLayout ingredientsList = ViewBindings.findChildViewById(rootView, id);
      if (ingredientsList == null) {
        break missingId;
      }

      id = R.id.kicker;
      TextView kicker = ViewBindings.findChildViewById(rootView, id);
      if (kicker == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      id = R.id.plate;
      PlateArtView plate = ViewBindings.findChildViewById(rootView, id);
      if (plate == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.servingsLabel;
      TextView servingsLabel = ViewBindings.findChildViewById(rootView, id);
      if (servingsLabel == null) {
        break missingId;
      }

      id = R.id.servingsMinus;
      ImageButton servingsMinus = ViewBindings.findChildViewById(rootView, id);
      if (servingsMinus == null) {
        break missingId;
      }

      id = R.id.servingsPlus;
      ImageButton servingsPlus = ViewBindings.findChildViewById(rootView, id);
      if (servingsPlus == null) {
        break missingId;
      }

      id = R.id.stepsList;
      LinearLayout stepsList = ViewBindings.findChildViewById(rootView, id);
      if (stepsList == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webLink;
      TextView webLink = ViewBindings.findChildViewById(rootView, id);
      if (webLink == null) {
        break missingId;
      }

      // Reached only when every lookup succeeds; the private constructor then fills the alias
      // fields from these same references.
      return new ActivityRecipeDetailBinding((LinearLayout) rootView, askButton, copyListButton,
          description, dietLine, energyBar, energyCard, energyLegend, energyTitle, ingredientsList,
          kicker, meta, plate, saveButton, scroll, servingsLabel, servingsMinus, servingsPlus,
          stepsList, title, toolbar, webLink);
    }
    // If only webLink is missing, the twenty earlier lookups succeed, id ends as R.id.webLink, and
    // the message ends with id/webLink.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
