/*
 * Collects the required views of R.layout.activity_fridge_rescue into final fields, along with the
 * root. inflate produces the tree and passes it to bind. bind searches for each id in turn, throws
 * NullPointerException at the first absent one, and otherwise hands every view to the private
 * constructor. Two sets of views are bound side by side: those whose ids start with fridge and a
 * second set with plain ids, each found by its own id. The root is kept both as rootView and as
 * scrollView.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.torleria.nativeapp.R;

/**
 * Binds R.layout.activity_fridge_rescue, whose top view must be a NestedScrollView. All its
 * child views are required, so removing any of them from the layout makes bind throw, even for
 * views that are often hidden.
 */
public final class ActivityFridgeRescueBinding implements ViewBinding {
  /**
   * bind casts the passed view to NestedScrollView for this field only after every earlier lookup
   * has succeeded. A top view of another class therefore throws ClassCastException only once those
   * ids have all been found.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * First of the fridge-prefixed views. Each is filled by its own id lookup, so it is a different
   * view from its similarly named counterpart in the second set, for example fridgeNameInput and
   * nameInput.
   */
  @NonNull
  public final MaterialButton fridgeAddBtn;

  @NonNull
  public final ImageView fridgeBackBtn;

  @NonNull
  public final TextView fridgeCacheNote;

  @NonNull
  public final MaterialButton fridgeCreateBtn;

  @NonNull
  public final TextView fridgeEmptyText;

  @NonNull
  public final CheckBox fridgeExpiryCheck;

  /**
   * Declared as Button, so the layout may use a Button or any subclass under this id. The same
   * holds for expiryDateText.
   */
  @NonNull
  public final Button fridgeExpiryDate;

  @NonNull
  public final TextView fridgeListHeader;

  @NonNull
  public final ProgressBar fridgeLoading;

  @NonNull
  public final EditText fridgeNameInput;

  @NonNull
  public final TextView fridgeNeedTwo;

  /**
   * The binding only holds this reference. The screen must give the RecyclerView an adapter and a
   * layout manager before it shows any rows.
   */
  @NonNull
  public final RecyclerView fridgePantryList;

  @NonNull
  public final EditText fridgeQtyInput;

  @NonNull
  public final MaterialButton fridgeRefreshBtn;

  @NonNull
  public final LinearLayout fridgeResultsContainer;

  @NonNull
  public final LinearLayout fridgeResultsSection;

  @NonNull
  public final EditText fridgeUnitInput;

  /**
   * Start of the second set of views, bound under the same rules as the fridge set.
   */
  @NonNull
  public final TextView cachedLabel;

  @NonNull
  public final MaterialButton clearResultsButton;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final Button expiryDateText;

  @NonNull
  public final MaterialButton generateButton;

  @NonNull
  public final CheckBox lastUpdatedCheckbox;

  @NonNull
  public final EditText nameInput;

  @NonNull
  public final TextView needMoreText;

  @NonNull
  public final RecyclerView pantryList;

  @NonNull
  public final TextView pantryTitle;

  @NonNull
  public final MaterialButton pickerButton;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final EditText quantityInput;

  @NonNull
  public final LinearLayout recipesContainer;

  @NonNull
  public final MaterialButton refreshPantryButton;

  @NonNull
  public final LinearLayout resultsSection;

  @NonNull
  public final MaterialButton saveButton;

  /**
   * Not a child view: bind stores the root here too, so this field and getRoot() return one
   * object.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final EditText unitInput;

  /**
   * Argument order must match the call that ends bind. Several neighbours share a type, so a swap
   * such as fridgeEmptyText with fridgeListHeader compiles but points the fields at the wrong
   * views.
   */
  private ActivityFridgeRescueBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton fridgeAddBtn, @NonNull ImageView fridgeBackBtn,
      @NonNull TextView fridgeCacheNote, @NonNull MaterialButton fridgeCreateBtn,
      @NonNull TextView fridgeEmptyText, @NonNull CheckBox fridgeExpiryCheck,
      @NonNull Button fridgeExpiryDate, @NonNull TextView fridgeListHeader,
      @NonNull ProgressBar fridgeLoading, @NonNull EditText fridgeNameInput,
      @NonNull TextView fridgeNeedTwo, @NonNull RecyclerView fridgePantryList,
      @NonNull EditText fridgeQtyInput, @NonNull MaterialButton fridgeRefreshBtn,
      @NonNull LinearLayout fridgeResultsContainer, @NonNull LinearLayout fridgeResultsSection,
      @NonNull EditText fridgeUnitInput,
      @NonNull TextView cachedLabel,
      @NonNull MaterialButton clearResultsButton,
      @NonNull TextView emptyText,
      @NonNull Button expiryDateText,
      @NonNull MaterialButton generateButton,
      @NonNull CheckBox lastUpdatedCheckbox,
      @NonNull EditText nameInput,
      @NonNull TextView needMoreText,
      @NonNull RecyclerView pantryList,
      @NonNull TextView pantryTitle,
      @NonNull MaterialButton pickerButton,
      @NonNull ProgressBar progress,
      @NonNull EditText quantityInput,
      @NonNull LinearLayout recipesContainer,
      @NonNull MaterialButton refreshPantryButton,
      @NonNull LinearLayout resultsSection,
      @NonNull MaterialButton saveButton,
      @NonNull NestedScrollView scrollView,
      @NonNull MaterialToolbar toolbar,
      @NonNull EditText unitInput) {
    // Assignments only, because bind has already made sure every argument is non-null before
    // calling.
    this.rootView = rootView;
    this.fridgeAddBtn = fridgeAddBtn;
    this.fridgeBackBtn = fridgeBackBtn;
    this.fridgeCacheNote = fridgeCacheNote;
    this.fridgeCreateBtn = fridgeCreateBtn;
    this.fridgeEmptyText = fridgeEmptyText;
    this.fridgeExpiryCheck = fridgeExpiryCheck;
    this.fridgeExpiryDate = fridgeExpiryDate;
    this.fridgeListHeader = fridgeListHeader;
    this.fridgeLoading = fridgeLoading;
    this.fridgeNameInput = fridgeNameInput;
    this.fridgeNeedTwo = fridgeNeedTwo;
    this.fridgePantryList = fridgePantryList;
    this.fridgeQtyInput = fridgeQtyInput;
    this.fridgeRefreshBtn = fridgeRefreshBtn;
    this.fridgeResultsContainer = fridgeResultsContainer;
    this.fridgeResultsSection = fridgeResultsSection;
    this.fridgeUnitInput = fridgeUnitInput;
    this.cachedLabel = cachedLabel;
    this.clearResultsButton = clearResultsButton;
    this.emptyText = emptyText;
    this.expiryDateText = expiryDateText;
    this.generateButton = generateButton;
    this.lastUpdatedCheckbox = lastUpdatedCheckbox;
    this.nameInput = nameInput;
    this.needMoreText = needMoreText;
    this.pantryList = pantryList;
    this.pantryTitle = pantryTitle;
    this.pickerButton = pickerButton;
    this.progress = progress;
    this.quantityInput = quantityInput;
    this.recipesContainer = recipesContainer;
    this.refreshPantryButton = refreshPantryButton;
    this.resultsSection = resultsSection;
    this.saveButton = saveButton;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.unitInput = unitInput;
  }

  /**
   * Returns the NestedScrollView root, the view to hand to a window or a parent.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * No parent, so the root's layout_ attributes are not turned into layout params here.
   */
  @NonNull
  public static ActivityFridgeRescueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null, because addView is called on it directly.
   */
  @NonNull
  public static ActivityFridgeRescueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout's own root, which bind needs as its
    // NestedScrollView.
    View root = inflater.inflate(R.layout.activity_fridge_rescue, parent, false);
    // Attaching by hand after inflation keeps the call above returning the child rather than the
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Throws on any missing required view, so no partly filled binding is ever returned.
    return bind(root);
  }

  /**
   * Checks the ids in the order below and reports only the first absent one. Each view
   * found is assigned to its declared type. A widget of another class under one of these ids
   * therefore throws ClassCastException here instead of the NullPointerException below.
   */
  @NonNull
  public static ActivityFridgeRescueBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // Acts as an early exit. Every failed check breaks past the return, and the statements after
    // the block run only on failure.
    missingId:
    {
      // id is updated before each search, so a break always leaves the sought id in it. When
      // fridgeLoading is the only absent view, the eight checks before it pass, id equals
      // R.id.fridgeLoading at the break, and the remaining ids are skipped.
      id = R.id.fridgeAddBtn;
      MaterialButton fridgeAddBtn = ViewBindings.findChildViewById(rootView, id);
      // A null here means the id is absent under the root. Later ids are not checked, so only the
      // first gap in this order appears in the error.
      if (fridgeAddBtn == null) {
        break missingId;
      }

      id = R.id.fridgeBackBtn;
      ImageView fridgeBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (fridgeBackBtn == null) {
        break missingId;
      }

      id = R.id.fridgeCacheNote;
      TextView fridgeCacheNote = ViewBindings.findChildViewById(rootView, id);
      if (fridgeCacheNote == null) {
        break missingId;
      }

      id = R.id.fridgeCreateBtn;
      MaterialButton fridgeCreateBtn = ViewBindings.findChildViewById(rootView, id);
      if (fridgeCreateBtn == null) {
        break missingId;
      }

      id = R.id.fridgeEmptyText;
      TextView fridgeEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (fridgeEmptyText == null) {
        break missingId;
      }

      id = R.id.fridgeExpiryCheck;
      CheckBox fridgeExpiryCheck = ViewBindings.findChildViewById(rootView, id);
      if (fridgeExpiryCheck == null) {
        break missingId;
      }

      id = R.id.fridgeExpiryDate;
      Button fridgeExpiryDate = ViewBindings.findChildViewById(rootView, id);
      if (fridgeExpiryDate == null) {
        break missingId;
      }

      id = R.id.fridgeListHeader;
      TextView fridgeListHeader = ViewBindings.findChildViewById(rootView, id);
      if (fridgeListHeader == null) {
        break missingId;
      }

      // Declared as ProgressBar, so the view under this id must be a ProgressBar or a subclass.
      id = R.id.fridgeLoading;
      ProgressBar fridgeLoading = ViewBindings.findChildViewById(rootView, id);
      if (fridgeLoading == null) {
        break missingId;
      }

      id = R.id.fridgeNameInput;
      EditText fridgeNameInput = ViewBindings.findChildViewById(rootView, id);
      if (fridgeNameInput == null) {
        break missingId;
      }

      id = R.id.fridgeNeedTwo;
      TextView fridgeNeedTwo = ViewBindings.findChildViewById(rootView, id);
      if (fridgeNeedTwo == null) {
        break missingId;
      }

      id = R.id.fridgePantryList;
      RecyclerView fridgePantryList = ViewBindings.findChildViewById(rootView, id);
      if (fridgePantryList == null) {
        break missingId;
      }

      id = R.id.fridgeQtyInput;
      EditText fridgeQtyInput = ViewBindings.findChildViewById(rootView, id);
      if (fridgeQtyInput == null) {
        break missingId;
      }

      id = R.id.fridgeRefreshBtn;
      MaterialButton fridgeRefreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (fridgeRefreshBtn == null) {
        break missingId;
      }

      id = R.id.fridgeResultsContainer;
      LinearLayout fridgeResultsContainer = ViewBindings.findChildViewById(rootView, id);
      if (fridgeResultsContainer == null) {
        break missingId;
      }

      id = R.id.fridgeResultsSection;
      LinearLayout fridgeResultsSection = ViewBindings.findChildViewById(rootView, id);
      if (fridgeResultsSection == null) {
        break missingId;
      }

      id = R.id.fridgeUnitInput;
      EditText fridgeUnitInput = ViewBindings.findChildViewById(rootView, id);
      if (fridgeUnitInput == null) {
        break missingId;
      }

      id = R.id.cachedLabel;
      TextView cachedLabel = ViewBindings.findChildViewById(rootView, id);
      if (cachedLabel == null) {
        break missingId;
      }

      id = R.id.clearResultsButton;
      MaterialButton clearResultsButton = ViewBindings.findChildViewById(rootView, id);
      if (clearResultsButton == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.expiryDateText;
      Button expiryDateText = ViewBindings.findChildViewById(rootView, id);
      if (expiryDateText == null) {
        break missingId;
      }

      id = R.id.generateButton;
      MaterialButton generateButton = ViewBindings.findChildViewById(rootView, id);
      if (generateButton == null) {
        break missingId;
      }

      id = R.id.lastUpdatedCheckbox;
      CheckBox lastUpdatedCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (lastUpdatedCheckbox == null) {
        break missingId;
      }

      id = R.id.nameInput;
      EditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.needMoreText;
      TextView needMoreText = ViewBindings.findChildViewById(rootView, id);
      if (needMoreText == null) {
        break missingId;
      }

      // Searched separately from fridgePantryList, so the layout must hold two RecyclerViews under
      // the two ids, and the screen must set up each one on its own.
      id = R.id.pantryList;
      RecyclerView pantryList = ViewBindings.findChildViewById(rootView, id);
      if (pantryList == null) {
        break missingId;
      }

      id = R.id.pantryTitle;
      TextView pantryTitle = ViewBindings.findChildViewById(rootView, id);
      if (pantryTitle == null) {
        break missingId;
      }

      id = R.id.pickerButton;
      MaterialButton pickerButton = ViewBindings.findChildViewById(rootView, id);
      if (pickerButton == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.quantityInput;
      EditText quantityInput = ViewBindings.findChildViewById(rootView, id);
      if (quantityInput == null) {
        break missingId;
      }

      id = R.id.recipesContainer;
      LinearLayout recipesContainer = ViewBindings.findChildViewById(rootView, id);
      if (recipesContainer == null) {
        break missingId;
      }

      id = R.id.refreshPantryButton;
      MaterialButton refreshPantryButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshPantryButton == null) {
        break missingId;
      }

      id = R.id.resultsSection;
      LinearLayout resultsSection = ViewBindings.findChildViewById(rootView, id);
      if (resultsSection == null) {
        break missingId;
      }

      // saveButton is the last lookup before the root is cast. Up to this point, a root of the
      // wrong class has gone unnoticed.
      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The root once more, under the name this screen reads.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      // Looked up after the root cast, so a root of the wrong class throws before the toolbar is
      // even searched.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Final lookup. Once it succeeds, every field has a non-null value and the constructor call
      // follows.
      id = R.id.unitInput;
      EditText unitInput = ViewBindings.findChildViewById(rootView, id);
      if (unitInput == null) {
        break missingId;
      }

      // The root is cast again for rootView, giving the same object as scrollView.
      return new ActivityFridgeRescueBinding((NestedScrollView) rootView, fridgeAddBtn, fridgeBackBtn,
          fridgeCacheNote, fridgeCreateBtn, fridgeEmptyText, fridgeExpiryCheck, fridgeExpiryDate,
          fridgeListHeader, fridgeLoading, fridgeNameInput, fridgeNeedTwo, fridgePantryList,
          fridgeQtyInput, fridgeRefreshBtn, fridgeResultsContainer, fridgeResultsSection,
          fridgeUnitInput, cachedLabel, clearResultsButton, emptyText, expiryDateText,
          generateButton, lastUpdatedCheckbox, nameInput, needMoreText, pantryList, pantryTitle,
          pickerButton, progress, quantityInput, recipesContainer, refreshPantryButton,
          resultsSection, saveButton, scrollView, toolbar, unitInput);
    }
    // Gives a name such as com.torleria.nativeapp:id/fridgeQtyInput for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only after a break. It is a NullPointerException even though nothing was
    // dereferenced, so a caller that catches by type must catch that class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
