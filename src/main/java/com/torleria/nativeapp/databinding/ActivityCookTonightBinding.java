package com.torleria.nativeapp.databinding;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;

/**
 * Typed handles for R.layout.activity_cook_tonight (LinearLayout root). LorvaLinActivity looks the
 * views up itself, the chips included, and hands them to the constructor in this order.
 */
public final class ActivityCookTonightBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final LinearLayout emptyPantryView;

  @NonNull
  public final CheckBox expiringFirstCheck;

  @NonNull
  public final MaterialButton addButton;

  @NonNull
  public final LinearLayout loadingIndicator;

  @NonNull
  public final MaterialButton refreshButton;

  @NonNull
  public final LinearLayout placeholderLayout;

  @NonNull
  public final TextView expiringText;

  @NonNull
  public final CheckBox pantryOnlyCheck;

  @NonNull
  public final LinearLayout resultsContainer;

  @NonNull
  public final TextView pantryCountText;

  @NonNull
  public final ChipGroup mealPrefGroup;

  @NonNull
  public final MaterialButton shuffleButton;

  @NonNull
  public final RecyclerView recipeList;

  @NonNull
  public final LinearLayout resultsLayout;

  @NonNull
  public final MaterialButton suggestButton;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ChipGroup servingsGroup;

  @NonNull
  public final ChipGroup timeGroup;

  @NonNull
  public final MaterialToolbar toolbar;

  public ActivityCookTonightBinding(@NonNull LinearLayout rootView,
      @NonNull TextView hintText,
      @NonNull LinearLayout emptyPantryView,
      @NonNull CheckBox expiringFirstCheck,
      @NonNull MaterialButton addButton,
      @NonNull LinearLayout loadingIndicator,
      @NonNull MaterialButton refreshButton,
      @NonNull LinearLayout placeholderLayout,
      @NonNull TextView expiringText,
      @NonNull CheckBox pantryOnlyCheck,
      @NonNull LinearLayout resultsContainer,
      @NonNull TextView pantryCountText,
      @NonNull ChipGroup mealPrefGroup,
      @NonNull MaterialButton shuffleButton,
      @NonNull RecyclerView recipeList,
      @NonNull LinearLayout resultsLayout,
      @NonNull MaterialButton suggestButton,
      @NonNull NestedScrollView scrollView,
      @NonNull ChipGroup servingsGroup,
      @NonNull ChipGroup timeGroup,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.hintText = hintText;
    this.emptyPantryView = emptyPantryView;
    this.expiringFirstCheck = expiringFirstCheck;
    this.addButton = addButton;
    this.loadingIndicator = loadingIndicator;
    this.refreshButton = refreshButton;
    this.placeholderLayout = placeholderLayout;
    this.expiringText = expiringText;
    this.pantryOnlyCheck = pantryOnlyCheck;
    this.resultsContainer = resultsContainer;
    this.pantryCountText = pantryCountText;
    this.mealPrefGroup = mealPrefGroup;
    this.shuffleButton = shuffleButton;
    this.recipeList = recipeList;
    this.resultsLayout = resultsLayout;
    this.suggestButton = suggestButton;
    this.scrollView = scrollView;
    this.servingsGroup = servingsGroup;
    this.timeGroup = timeGroup;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
