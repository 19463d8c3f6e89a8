/*
 * Binds the pizza_maker_controls layout to typed, final fields so callers can reach each control
 * without their own ID lookups. Control runs from either inflate overload into bind, and from bind
 * into the private constructor. bind is the only way to build an instance. It either returns a
 * binding with every field set, or throws NullPointerException naming the first ID it could not
 * find. The binding keeps no state beyond these view references, and getRoot hands back the
 * LinearLayout at the top of the tree.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.torleria.nativeapp.R;
import com.torleria.nativeapp.ui.pizza.BandMeterView;

/**
 * An instance belongs to one inflated view tree and never rebinds. For a second copy of the
 * layout, inflate or bind again to get a new binding.
 */
public final class PizzaMakerControlsBinding implements ViewBinding {
  /**
   * Top of the layout tree, cast to LinearLayout in bind. It is private and reached only through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field below is set once by the constructor, using a view that bind has already
   * checked is non-null, so a built binding never holds a null child. Fields that share a type,
   * such as the many TextViews, differ only in the ID they were found under.
   */
  @NonNull
  public final MaterialButton backButton;

  @NonNull
  public final BandMeterView bakeMeter;

  @NonNull
  public final TextView bakeStatus;

  @NonNull
  public final TextView cheeseStatus;

  @NonNull
  public final MaterialButton clearPaintButton;

  @NonNull
  public final MaterialButton clearToppingsButton;

  /**
   * controlsScroll is found below the root, so this scroll view sits inside the root LinearLayout.
   * Which other bound views it wraps is not fixed by this class.
   */
  @NonNull
  public final NestedScrollView controlsScroll;

  @NonNull
  public final MaterialButton copyOrderButton;

  @NonNull
  public final TextView coverageLabel;

  @NonNull
  public final BandMeterView coverageMeter;

  @NonNull
  public final LinearLayout crustChips;

  @NonNull
  public final TextView crustNote;

  @NonNull
  public final MaterialButton fillButton;

  @NonNull
  public final MaterialButton findPizzeriaButton;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final LinearLayout navRow;

  @NonNull
  public final MaterialButton nextButton;

  @NonNull
  public final LinearLayout notesList;

  @NonNull
  public final TextView orderText;

  @NonNull
  public final MaterialButton ovenButton;

  @NonNull
  public final LinearLayout ovenChips;

  @NonNull
  public final TextView ovenHint;

  @NonNull
  public final TextView ovenTime;

  @NonNull
  public final LinearLayout paintChips;

  @NonNull
  public final TextView paintWarning;

  @NonNull
  public final LinearLayout panelBake;

  @NonNull
  public final LinearLayout panelDough;

  @NonNull
  public final LinearLayout panelPaint;

  @NonNull
  public final LinearLayout panelServe;

  @NonNull
  public final LinearLayout panelToppings;

  @NonNull
  public final LinearLayout partsList;

  @NonNull
  public final TextView piecesStatus;

  @NonNull
  public final LinearLayout scoreRow;

  @NonNull
  public final TextView scoreText;

  @NonNull
  public final MaterialButton shareOrderButton;

  @NonNull
  public final MaterialButton sliceEightButton;

  @NonNull
  public final LinearLayout sliceRow;

  @NonNull
  public final TextView slicesLabel;

  @NonNull
  public final TextView starsText;

  @NonNull
  public final TextView stepHint;

  @NonNull
  public final TextView stepTitle;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialButton stretchButton;

  @NonNull
  public final TextView stretchGoal;

  @NonNull
  public final TextView stretchLabel;

  @NonNull
  public final BandMeterView stretchMeter;

  /**
   * Only the view is supplied here. Nothing in this class sets an adapter or layout manager, so
   * the caller must attach those before the tray can show items.
   */
  @NonNull
  public final RecyclerView toppingTray;

  @NonNull
  public final TextView toppingWarning;

  @NonNull
  public final MaterialButton undoButton;

  @NonNull
  public final MaterialButton undoCutButton;

  @NonNull
  public final TextView verdictTip;

  @NonNull
  public final TextView verdictTitle;

  /**
   * statusText is the last parameter, although its field and its lookup in bind come right after
   * stepTitle. Dozens of parameters share a type, so a wrong argument order still compiles but
   * puts one view into another's field. A new view must therefore be added to the fields, this
   * signature, the assignments and the call in bind, all in matching positions.
   */
  private PizzaMakerControlsBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton backButton,
      @NonNull BandMeterView bakeMeter, @NonNull TextView bakeStatus, @NonNull TextView cheeseStatus,
      @NonNull MaterialButton clearPaintButton, @NonNull MaterialButton clearToppingsButton,
      @NonNull NestedScrollView controlsScroll, @NonNull MaterialButton copyOrderButton,
      @NonNull TextView coverageLabel, @NonNull BandMeterView coverageMeter,
      @NonNull LinearLayout crustChips, @NonNull TextView crustNote,
      @NonNull MaterialButton fillButton, @NonNull MaterialButton findPizzeriaButton,
      @NonNull TextInputEditText nameInput, @NonNull LinearLayout navRow,
      @NonNull MaterialButton nextButton, @NonNull LinearLayout notesList,
      @NonNull TextView orderText, @NonNull MaterialButton ovenButton,
      @NonNull LinearLayout ovenChips, @NonNull TextView ovenHint, @NonNull TextView ovenTime,
      @NonNull LinearLayout paintChips, @NonNull TextView paintWarning,
      @NonNull LinearLayout panelBake, @NonNull LinearLayout panelDough,
      @NonNull LinearLayout panelPaint, @NonNull LinearLayout panelServe,
      @NonNull LinearLayout panelToppings, @NonNull LinearLayout partsList,
      @NonNull TextView piecesStatus, @NonNull LinearLayout scoreRow, @NonNull TextView scoreText,
      @NonNull MaterialButton shareOrderButton, @NonNull MaterialButton sliceEightButton,
      @NonNull LinearLayout sliceRow, @NonNull TextView slicesLabel, @NonNull TextView starsText,
      @NonNull TextView stepHint, @NonNull TextView stepTitle,
      @NonNull MaterialButton stretchButton, @NonNull TextView stretchGoal,
      @NonNull TextView stretchLabel, @NonNull BandMeterView stretchMeter,
      @NonNull RecyclerView toppingTray, @NonNull TextView toppingWarning,
      @NonNull MaterialButton undoButton, @NonNull MaterialButton undoCutButton,
      @NonNull TextView verdictTip, @NonNull TextView verdictTitle, @NonNull TextView statusText) {
    // These are plain stores with no checks. The non-null guarantee comes from bind, the only
    // caller of this private constructor.
    this.rootView = rootView;
    this.backButton = backButton;
    this.bakeMeter = bakeMeter;
    this.bakeStatus = bakeStatus;
    this.cheeseStatus = cheeseStatus;
    this.clearPaintButton = clearPaintButton;
    this.clearToppingsButton = clearToppingsButton;
    this.controlsScroll = controlsScroll;
    this.copyOrderButton = copyOrderButton;
    this.coverageLabel = coverageLabel;
    this.coverageMeter = coverageMeter;
    this.crustChips = crustChips;
    this.crustNote = crustNote;
    this.fillButton = fillButton;
    this.findPizzeriaButton = findPizzeriaButton;
    this.nameInput = nameInput;
    this.navRow = navRow;
    this.nextButton = nextButton;
    this.notesList = notesList;
    this.orderText = orderText;
    this.ovenButton = ovenButton;
    this.ovenChips = ovenChips;
    this.ovenHint = ovenHint;
    this.ovenTime = ovenTime;
    this.paintChips = paintChips;
    this.paintWarning = paintWarning;
    this.panelBake = panelBake;
    this.panelDough = panelDough;
    this.panelPaint = panelPaint;
    this.panelServe = panelServe;
    this.panelToppings = panelToppings;
    this.partsList = partsList;
    this.piecesStatus = piecesStatus;
    this.scoreRow = scoreRow;
    this.scoreText = scoreText;
    this.shareOrderButton = shareOrderButton;
    this.sliceEightButton = sliceEightButton;
    this.sliceRow = sliceRow;
    this.slicesLabel = slicesLabel;
    this.starsText = starsText;
    this.stepHint = stepHint;
    this.stepTitle = stepTitle;
    this.statusText = statusText;
    this.stretchButton = stretchButton;
    this.stretchGoal = stretchGoal;
    this.stretchLabel = stretchLabel;
    this.stretchMeter = stretchMeter;
    this.toppingTray = toppingTray;
    this.toppingWarning = toppingWarning;
    this.undoButton = undoButton;
    this.undoCutButton = undoCutButton;
    this.verdictTip = verdictTip;
    this.verdictTitle = verdictTitle;
  }

  /**
   * Satisfies ViewBinding with the narrower LinearLayout return type, so callers get the root
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view that was passed to bind, so attaching it to a parent shows every bound
    // child with it.
    return rootView;
  }

  @NonNull
  public static PizzaMakerControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the root's own
    // width and height attributes are not applied until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PizzaMakerControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater create layout params suited to parent without
    // adding the view, which keeps the add under this method's control just below.
    View root = inflater.inflate(R.layout.pizza_maker_controls, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a child is missing, the exception is thrown with the root
    // already attached to parent.
    return bind(root);
  }

  /**
   * Works on any view whose tree matches pizza_maker_controls, whether it was just inflated or is
   * already on screen. All lookups run before the cast to LinearLayout, so a root of another class
   * fails with ClassCastException only after every child has been found.
   */
  @NonNull
  public static PizzaMakerControlsBinding bind(@NonNull View rootView) {
    // Looks up every required child in turn; the first missing one is reported by its ID.
    int id;
    // Labeled block: a failed lookup breaks out with id still holding the ID just tried, which
    // skips the return and reaches the exception. The block ends in a return, so control only
    // leaves it early by a break.
    missingId: {
      id = R.id.backButton;
      // findChildViewById searches the root's descendants but not the root itself, and gives null
      // when no view has the ID. A view that has the ID but is the wrong class fails the
      // assignment with ClassCastException rather than returning null.
      MaterialButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // Lookup order decides only which ID is reported when several are absent. If both bakeMeter
      // and navRow are missing, bakeMeter comes first and is the one named.
      id = R.id.bakeMeter;
      BandMeterView bakeMeter = ViewBindings.findChildViewById(rootView, id);
      if (bakeMeter == null) {
        break missingId;
      }

      id = R.id.bakeStatus;
      TextView bakeStatus = ViewBindings.findChildViewById(rootView, id);
      if (bakeStatus == null) {
        break missingId;
      }

      id = R.id.cheeseStatus;
      TextView cheeseStatus = ViewBindings.findChildViewById(rootView, id);
      if (cheeseStatus == null) {
        break missingId;
      }

      id = R.id.clearPaintButton;
      MaterialButton clearPaintButton = ViewBindings.findChildViewById(rootView, id);
      if (clearPaintButton == null) {
        break missingId;
      }

      id = R.id.clearToppingsButton;
      MaterialButton clearToppingsButton = ViewBindings.findChildViewById(rootView, id);
      if (clearToppingsButton == null) {
        break missingId;
      }

      id = R.id.controlsScroll;
      NestedScrollView controlsScroll = ViewBindings.findChildViewById(rootView, id);
      if (controlsScroll == null) {
        break missingId;
      }

      id = R.id.copyOrderButton;
      MaterialButton copyOrderButton = ViewBindings.findChildViewById(rootView, id);
      if (copyOrderButton == null) {
        break missingId;
      }

      id = R.id.coverageLabel;
      TextView coverageLabel = ViewBindings.findChildViewById(rootView, id);
      if (coverageLabel == null) {
        break missingId;
      }

      id = R.id.coverageMeter;
      BandMeterView coverageMeter = ViewBindings.findChildViewById(rootView, id);
      if (coverageMeter == null) {
        break missingId;
      }

      id = R.id.crustChips;
      LinearLayout crustChips = ViewBindings.findChildViewById(rootView, id);
      if (crustChips == null) {
        break missingId;
      }

      id = R.id.crustNote;
      TextView crustNote = ViewBindings.findChildViewById(rootView, id);
      if (crustNote == null) {
        break missingId;
      }

      id = R.id.fillButton;
      MaterialButton fillButton = ViewBindings.findChildViewById(rootView, id);
      if (fillButton == null) {
        break missingId;
      }

      id = R.id.findPizzeriaButton;
      MaterialButton findPizzeriaButton = ViewBindings.findChildViewById(rootView, id);
      if (findPizzeriaButton == null) {
        break missingId;
      }

      id = R.id.nameInput;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.navRow;
      LinearLayout navRow = ViewBindings.findChildViewById(rootView, id);
      if (navRow == null) {
        break missingId;
      }

      id = R.id.nextButton;
      MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.notesList;
      LinearLayout notesList = ViewBindings.findChildViewById(rootView, id);
      if (notesList == null) {
        break missingId;
      }

      id = R.id.orderText;
      TextView orderText = ViewBindings.findChildViewById(rootView, id);
      if (orderText == null) {
        break missingId;
      }

      id = R.id.ovenButton;
      MaterialButton ovenButton = ViewBindings.findChildViewById(rootView, id);
      if (ovenButton == null) {
        break missingId;
      }

      id = R.id.ovenChips;
      LinearLayout ovenChips = ViewBindings.findChildViewById(rootView, id);
      if (ovenChips == null) {
        break missingId;
      }

      id = R.id.ovenHint;
      TextView ovenHint = ViewBindings.findChildViewById(rootView, id);
      if (ovenHint == null) {
        break missingId;
      }

      id = R.id.ovenTime;
      TextView ovenTime = ViewBindings.findChildViewById(rootView, id);
      if (ovenTime == null) {
        break missingId;
      }

      id = R.id.paintChips;
      LinearLayout paintChips = ViewBindings.findChildViewById(rootView, id);
      if (paintChips == null) {
        break missingId;
      }

      id = R.id.paintWarning;
      TextView paintWarning = ViewBindings.findChildViewById(rootView, id);
      if (paintWarning == null) {
        break missingId;
      }

      id = R.id.panelBake;
      LinearLayout panelBake = ViewBindings.findChildViewById(rootView, id);
      if (panelBake == null) {
        break missingId;
      }

      id = R.id.panelDough;
      LinearLayout panelDough = ViewBindings.findChildViewById(rootView, id);
      if (panelDough == null) {
        break missingId;
      }

      id = R.id.panelPaint;
      LinearLayout panelPaint = ViewBindings.findChildViewById(rootView, id);
      if (panelPaint == null) {
        break missingId;
      }

      id = R.id.panelServe;
      LinearLayout panelServe = ViewBindings.findChildViewById(rootView, id);
      if (panelServe == null) {
        break missingId;
      }

      id = R.id.panelToppings;
      LinearLayout panelToppings = ViewBindings.findChildViewById(rootView, id);
      if (panelToppings == null) {
        break missingId;
      }

      id = R.id.partsList;
      LinearLayout partsList = ViewBindings.findChildViewById(rootView, id);
      if (partsList == null) {
        break missingId;
      }

      id = R.id.piecesStatus;
      TextView piecesStatus = ViewBindings.findChildViewById(rootView, id);
      if (piecesStatus == null) {
        break missingId;
      }

      id = R.id.scoreRow;
      LinearLayout scoreRow = ViewBindings.findChildViewById(rootView, id);
      if (scoreRow == null) {
        break missingId;
      }

      id = R.id.scoreText;
      TextView scoreText = ViewBindings.findChildViewById(rootView, id);
      if (scoreText == null) {
        break missingId;
      }

      id = R.id.shareOrderButton;
      MaterialButton shareOrderButton = ViewBindings.findChildViewById(rootView, id);
      if (shareOrderButton == null) {
        break missingId;
      }

      id = R.id.sliceEightButton;
      MaterialButton sliceEightButton = ViewBindings.findChildViewById(rootView, id);
      if (sliceEightButton == null) {
        break missingId;
      }

      id = R.id.sliceRow;
      LinearLayout sliceRow = ViewBindings.findChildViewById(rootView, id);
      if (sliceRow == null) {
        break missingId;
      }

      id = R.id.slicesLabel;
      TextView slicesLabel = ViewBindings.findChildViewById(rootView, id);
      if (slicesLabel == null) {
        break missingId;
      }

      id = R.id.starsText;
      TextView starsText = ViewBindings.findChildViewById(rootView, id);
      if (starsText == null) {
        break missingId;
      }

      id = R.id.stepHint;
      TextView stepHint = ViewBindings.findChildViewById(rootView, id);
      if (stepHint == null) {
        break missingId;
      }

      id = R.id.stepTitle;
      TextView stepTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepTitle == null) {
        break missingId;
      }

      // statusText is looked up after stepTitle, matching its field's position. Its argument in
      // the final call is still last, to fit the constructor.
      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.stretchButton;
      MaterialButton stretchButton = ViewBindings.findChildViewById(rootView, id);
      if (stretchButton == null) {
        break missingId;
      }

      id = R.id.stretchGoal;
      TextView stretchGoal = ViewBindings.findChildViewById(rootView, id);
      if (stretchGoal == null) {
        break missingId;
      }

      id = R.id.stretchLabel;
      TextView stretchLabel = ViewBindings.findChildViewById(rootView, id);
      if (stretchLabel == null) {
        break missingId;
      }

      id = R.id.stretchMeter;
      BandMeterView stretchMeter = ViewBindings.findChildViewById(rootView, id);
      if (stretchMeter == null) {
        break missingId;
      }

      id = R.id.toppingTray;
      RecyclerView toppingTray = ViewBindings.findChildViewById(rootView, id);
      if (toppingTray == null) {
        break missingId;
      }

      id = R.id.toppingWarning;
      TextView toppingWarning = ViewBindings.findChildViewById(rootView, id);
      if (toppingWarning == null) {
        break missingId;
      }

      id = R.id.undoButton;
      MaterialButton undoButton = ViewBindings.findChildViewById(rootView, id);
      if (undoButton == null) {
        break missingId;
      }

      id = R.id.undoCutButton;
      MaterialButton undoCutButton = ViewBindings.findChildViewById(rootView, id);
      if (undoCutButton == null) {
        break missingId;
      }

      id = R.id.verdictTip;
      TextView verdictTip = ViewBindings.findChildViewById(rootView, id);
      if (verdictTip == null) {
        break missingId;
      }

      // Last check. Reaching the return means all fifty-two children were found and are non-null.
      id = R.id.verdictTitle;
      TextView verdictTitle = ViewBindings.findChildViewById(rootView, id);
      if (verdictTitle == null) {
        break missingId;
      }

      // Arguments mirror the constructor's parameter order, which is why statusText comes last
      // here instead of after stepTitle.
      return new PizzaMakerControlsBinding((LinearLayout) rootView, backButton, bakeMeter,
          bakeStatus, cheeseStatus, clearPaintButton, clearToppingsButton, controlsScroll,
          copyOrderButton, coverageLabel, coverageMeter, crustChips, crustNote, fillButton,
          findPizzeriaButton, nameInput, navRow, nextButton, notesList, orderText, ovenButton,
          ovenChips, ovenHint, ovenTime, paintChips, paintWarning, panelBake, panelDough, panelPaint,
          panelServe, panelToppings, partsList, piecesStatus, scoreRow, scoreText, shareOrderButton,
          sliceEightButton, sliceRow, slicesLabel, starsText, stepHint, stepTitle, stretchButton,
          stretchGoal, stretchLabel, stretchMeter, toppingTray, toppingWarning, undoButton,
          undoCutButton, verdictTip, verdictTitle, statusText);
    }
    // Reached only after a break, when id holds one of the R.id entries above. getResourceName
    // gives the full package:type/entry form, so a missing bakeMeter is reported as
    // com.torleria.nativeapp:id/bakeMeter.
    String missingId = rootView.getResources().getResourceName(id);
    // Every missing child raises this same exception type, so the message prefix plus the resource
    // name built just above is the only thing telling which view was absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
