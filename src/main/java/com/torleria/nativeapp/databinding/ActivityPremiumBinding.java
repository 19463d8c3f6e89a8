/*
 * Inflates the premium screen's layout and gathers twenty-eight of its views into one object, so a
 * screen can use them through fields instead of repeated id lookups. The inflate overloads create
 * the view tree from R.layout.activity_premium and hand it to bind. bind checks each required id
 * in a fixed order and either builds the binding or throws, naming the first id it could not find.
 * The binding holds only references and does not change the views it finds.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.torleria.nativeapp.R;

/**
 * Each public field is final and set once in the constructor, so a binding always points at the
 * views found by one bind call; a new tree needs a new instance.
 */
public final class ActivityPremiumBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, typed as LinearLayout because bind casts the view it
   * is given to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accountStatus;

  @NonNull
  public final MaterialButton activateButton;

  @NonNull
  public final MaterialButton adDayButton;

  @NonNull
  public final TextView adDayExplain;

  @NonNull
  public final LinearLayout adDaySection;

  @NonNull
  public final MaterialButton buyButton;

  @NonNull
  public final TableLayout compareTable;

  @NonNull
  public final LinearLayout guestActions;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final TextView planDetail;

  @NonNull
  public final ProgressBar planMeter;

  @NonNull
  public final TextView planName;

  @NonNull
  public final TextView premiumLead;

  @NonNull
  public final TextView premiumNote;

  @NonNull
  public final TextView price;

  @NonNull
  public final MaterialButton refreshButton;

  @NonNull
  public final MaterialButton restoreButton;

  @NonNull
  public final MaterialButton secondaryCheckoutButton;

  @NonNull
  public final MaterialButton signInButton;

  @NonNull
  public final LinearLayout signInSection;

  @NonNull
  public final MaterialButton signupButton;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView statusLine;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final MaterialButton testCheckoutButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialButton upgradeButton;

  /**
   * Private, so instances come only from bind or inflate. The argument order must match the call
   * at the end of bind: many parameters share a type, so a swap would compile but wire the wrong
   * view to a field.
   */
  private ActivityPremiumBinding(@NonNull LinearLayout rootView, @NonNull TextView accountStatus,
      @NonNull MaterialButton activateButton, @NonNull MaterialButton adDayButton,
      @NonNull TextView adDayExplain, @NonNull LinearLayout adDaySection,
      @NonNull MaterialButton buyButton, @NonNull TableLayout compareTable,
      @NonNull LinearLayout guestActions, @NonNull MaterialButton loginButton,
      @NonNull TextView planDetail, @NonNull ProgressBar planMeter, @NonNull TextView planName,
      @NonNull TextView premiumLead, @NonNull TextView premiumNote, @NonNull TextView price,
      @NonNull MaterialButton refreshButton, @NonNull MaterialButton restoreButton,
      @NonNull MaterialButton secondaryCheckoutButton, @NonNull MaterialButton signInButton,
      @NonNull LinearLayout signInSection, @NonNull MaterialButton signupButton,
      @NonNull TextView status, @NonNull TextView statusLine, @NonNull TextView subtitle,
      @NonNull MaterialButton testCheckoutButton, @NonNull TextView title,
      @NonNull MaterialToolbar toolbar, @NonNull MaterialButton upgradeButton) {
    this.rootView = rootView;
    this.accountStatus = accountStatus;
    this.activateButton = activateButton;
    this.adDayButton = adDayButton;
    this.adDayExplain = adDayExplain;
    this.adDaySection = adDaySection;
    this.buyButton = buyButton;
    this.compareTable = compareTable;
    this.guestActions = guestActions;
    this.loginButton = loginButton;
    this.planDetail = planDetail;
    this.planMeter = planMeter;
    this.planName = planName;
    this.premiumLead = premiumLead;
    this.premiumNote = premiumNote;
    this.price = price;
    this.refreshButton = refreshButton;
    this.restoreButton = restoreButton;
    this.secondaryCheckoutButton = secondaryCheckoutButton;
    this.signInButton = signInButton;
    this.signInSection = signInSection;
    this.signupButton = signupButton;
    this.status = status;
    this.statusLine = statusLine;
    this.subtitle = subtitle;
    this.testCheckoutButton = testCheckoutButton;
    this.title = title;
    this.toolbar = toolbar;
    this.upgradeButton = upgradeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view that was passed to bind, the top of the inflated tree.
    return rootView;
  }

  @NonNull
  public static ActivityPremiumBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and nothing is attached; the
    // caller places the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params that fit the
    // parent while leaving the tree detached, so the only attach is the explicit one below.
    View root = inflater.inflate(R.layout.activity_premium, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing id still throws even though the root may already
    // sit in the parent.
    return bind(root);
  }

  /**
   * Checks the twenty-eight required ids in the order the fields are listed, returning a new
   * binding when all are present and throwing otherwise. rootView must itself be a LinearLayout,
   * because it is cast to that type when the binding is built.
   */
  @NonNull
  public static ActivityPremiumBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Labelled block: each failed lookup jumps past the return to the error code below, with id
    // still holding the id that failed; the block ends in a return, so that code runs only after a
    // break.
    missingId: {
      // id is reassigned before every lookup so that the throw after the block names exactly the
      // view that was absent.
      id = R.id.accountStatus;
      TextView accountStatus = ViewBindings.findChildViewById(rootView, id);
      if (accountStatus == null) {
        break missingId;
      }

      id = R.id.activateButton;
      MaterialButton activateButton = ViewBindings.findChildViewById(rootView, id);
      if (activateButton == null) {
        break missingId;
      }

      id = R.id.adDayButton;
      MaterialButton adDayButton = ViewBindings.findChildViewById(rootView, id);
      if (adDayButton == null) {
        break missingId;
      }

      id = R.id.adDayExplain;
      TextView adDayExplain = ViewBindings.findChildViewById(rootView, id);
      if (adDayExplain == null) {
        break missingId;
      }

      id = R.id.adDaySection;
      LinearLayout adDaySection = ViewBindings.findChildViewById(rootView, id);
      if (adDaySection == null) {
        break missingId;
      }

      id = R.id.buyButton;
      MaterialButton buyButton = ViewBindings.findChildViewById(rootView, id);
      if (buyButton == null) {
        break missingId;
      }

      id = R.id.compareTable;
      TableLayout compareTable = ViewBindings.findChildViewById(rootView, id);
      if (compareTable == null) {
        break missingId;
      }

      id = R.id.guestActions;
      LinearLayout guestActions = ViewBindings.findChildViewById(rootView, id);
      if (guestActions == null) {
        break missingId;
      }

      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.planDetail;
      TextView planDetail = ViewBindings.findChildViewById(rootView, id);
      if (planDetail == null) {
        break missingId;
      }

      id = R.id.planMeter;
      ProgressBar planMeter = ViewBindings.findChildViewById(rootView, id);
      if (planMeter == null) {
        break missingId;
      }

      id = R.id.planName;
      TextView planName = ViewBindings.findChildViewById(rootView, id);
      if (planName == null) {
        break missingId;
      }

      id = R.id.premiumLead;
      TextView premiumLead = ViewBindings.findChildViewById(rootView, id);
      if (premiumLead == null) {
        break missingId;
      }

      id = R.id.premiumNote;
      TextView premiumNote = ViewBindings.findChildViewById(rootView, id);
      if (premiumNote == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      MaterialButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.restoreButton;
      MaterialButton restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.secondaryCheckoutButton;
      MaterialButton secondaryCheckoutButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryCheckoutButton == null) {
        break missingId;
      }

      id = R.id.signInButton;
      MaterialButton signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.signInSection;
      LinearLayout signInSection = ViewBindings.findChildViewById(rootView, id);
      if (signInSection == null) {
        break missingId;
      }

      id = R.id.signupButton;
      MaterialButton signupButton = ViewBindings.findChildViewById(rootView, id);
      if (signupButton == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.statusLine;
      TextView statusLine = ViewBindings.findChildViewById(rootView, id);
      if (statusLine == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.testCheckoutButton;
      MaterialButton testCheckoutButton = ViewBindings.findChildViewById(rootView, id);
      if (testCheckoutButton == null) {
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

      id = R.id.upgradeButton;
      MaterialButton upgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (upgradeButton == null) {
        break missingId;
      }

      // Reached only after all twenty-eight lookups succeed, so no argument here is null.
      return new ActivityPremiumBinding((LinearLayout) rootView, accountStatus, activateButton,
          adDayButton, adDayExplain, adDaySection, buyButton, compareTable, guestActions,
          loginButton, planDetail, planMeter, planName, premiumLead, premiumNote, price,
          refreshButton, restoreButton, secondaryCheckoutButton, signInButton, signInSection,
          signupButton, status, statusLine, subtitle, testCheckoutButton, title, toolbar,
          upgradeButton);
    }
    // getResourceName turns the int id into a readable name of the form package:id/entry; if only
    // the last lookup fails, that is the name for upgradeButton.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning a partial binding, so no field of a returned binding is null. If
    // several ids are missing, only the first in lookup order is reported: with accountStatus and
    // toolbar both absent, the message names accountStatus.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
