/*
 * Gives typed access to the views of the activity_settings layout, whose root is a LinearLayout.
 * Both inflate overloads end in bind. bind finds each required view under the root, wraps the ten
 * plain rows and the one toggle row in their own nested bindings, and passes everything to the
 * private constructor. If any ID cannot be found, bind stops and throws NullPointerException
 * naming it, so a caller gets either a complete binding or none. Every field is final and set
 * once, so the binding keeps the same views for as long as the caller holds it.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.torleria.nativeapp.R;

/**
 * Holds final references to 32 views found by ID, plus the root. Eleven of them are exposed as
 * nested bindings rather than raw views, so callers reach the parts of those rows through the
 * nested binding's own fields.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accountStatus;

  @NonNull
  public final ItemSettingsRowBinding blueberryRow;

  @NonNull
  public final MaterialButton deleteAccountButton;

  @NonNull
  public final TextView deleteAccountDesc;

  @NonNull
  public final MaterialButton footerButton;

  @NonNull
  public final TextView initialView;

  @NonNull
  public final ItemSettingsRowBinding languageRow;

  @NonNull
  public final ItemSettingsRowBinding leafRow;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final MaterialButton logoutButton;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView planStatus;

  @NonNull
  public final MaterialButton premiumButton;

  @NonNull
  public final LinearLayout privacyChoicesRow;

  @NonNull
  public final LinearLayout privacyPolicyRow;

  @NonNull
  public final LinearLayout profileCard;

  @NonNull
  public final ItemSettingsRowBinding profileRow;

  @NonNull
  public final ItemSettingsToggleRowBinding reminderToggleRow;

  @NonNull
  public final ItemSettingsRowBinding roseRow;

  @NonNull
  public final ItemSettingsRowBinding saffronRow;

  @NonNull
  public final LinearLayout savedRecipesRow;

  @NonNull
  public final ImageView signedOutIcon;

  @NonNull
  public final LinearLayout signedOutPanel;

  @NonNull
  public final MaterialButton signInButton;

  @NonNull
  public final MaterialButton signOutButton;

  @NonNull
  public final MaterialButton signupButton;

  @NonNull
  public final ItemSettingsRowBinding slotRow;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final ItemSettingsRowBinding tealRow;

  /**
   * tealRow2 has its own ID separate from tealRow, and each is found and wrapped on its own.
   */
  @NonNull
  public final ItemSettingsRowBinding tealRow2;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ItemSettingsRowBinding versionRow;

  /**
   * Private, so instances come only from bind, and every instance has therefore passed all 32
   * lookups. The parameters line up with the fields in the order they are declared.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView accountStatus,
      @NonNull ItemSettingsRowBinding blueberryRow, @NonNull MaterialButton deleteAccountButton,
      @NonNull TextView deleteAccountDesc, @NonNull MaterialButton footerButton,
      @NonNull TextView initialView, @NonNull ItemSettingsRowBinding languageRow,
      @NonNull ItemSettingsRowBinding leafRow, @NonNull MaterialButton loginButton,
      @NonNull MaterialButton logoutButton, @NonNull TextView nameView,
      @NonNull TextView planStatus, @NonNull MaterialButton premiumButton,
      @NonNull LinearLayout privacyChoicesRow, @NonNull LinearLayout privacyPolicyRow,
      @NonNull LinearLayout profileCard, @NonNull ItemSettingsRowBinding profileRow,
      @NonNull ItemSettingsToggleRowBinding reminderToggleRow,
      @NonNull ItemSettingsRowBinding roseRow, @NonNull ItemSettingsRowBinding saffronRow,
      @NonNull LinearLayout savedRecipesRow, @NonNull ImageView signedOutIcon,
      @NonNull LinearLayout signedOutPanel, @NonNull MaterialButton signInButton,
      @NonNull MaterialButton signOutButton, @NonNull MaterialButton signupButton,
      @NonNull ItemSettingsRowBinding slotRow, @NonNull TextView subtitleView,
      @NonNull ItemSettingsRowBinding tealRow, @NonNull ItemSettingsRowBinding tealRow2,
      @NonNull MaterialToolbar toolbar, @NonNull ItemSettingsRowBinding versionRow) {
    this.rootView = rootView;
    this.accountStatus = accountStatus;
    this.blueberryRow = blueberryRow;
    this.deleteAccountButton = deleteAccountButton;
    this.deleteAccountDesc = deleteAccountDesc;
    this.footerButton = footerButton;
    this.initialView = initialView;
    this.languageRow = languageRow;
    this.leafRow = leafRow;
    this.loginButton = loginButton;
    this.logoutButton = logoutButton;
    this.nameView = nameView;
    this.planStatus = planStatus;
    this.premiumButton = premiumButton;
    this.privacyChoicesRow = privacyChoicesRow;
    this.privacyPolicyRow = privacyPolicyRow;
    this.profileCard = profileCard;
    this.profileRow = profileRow;
    this.reminderToggleRow = reminderToggleRow;
    this.roseRow = roseRow;
    this.saffronRow = saffronRow;
    this.savedRecipesRow = savedRecipesRow;
    this.signedOutIcon = signedOutIcon;
    this.signedOutPanel = signedOutPanel;
    this.signInButton = signInButton;
    this.signOutButton = signOutButton;
    this.signupButton = signupButton;
    this.slotRow = slotRow;
    this.subtitleView = subtitleView;
    this.tealRow = tealRow;
    this.tealRow2 = tealRow2;
    this.toolbar = toolbar;
    this.versionRow = versionRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view that was given to bind; every other field refers to a view found beneath
    // it.
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached anywhere and gets no layout params from
    // a parent; the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When a parent is given, the inflater still uses it to
    // build the root's layout params, and attaching is left to the step below.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it. The
    // one-argument overload passes false and so never reaches this call.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a required view is missing the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so after a break it still holds the ID that was not found.
    // With 32 lookups made in the order below, the first absent one in that order is the one
    // reported.
    missingId: {
      id = R.id.accountStatus;
      // findChildViewById searches the views below rootView, so a matching ID on rootView itself
      // is not found. Its result takes the variable's type, so a view with this ID of a different
      // class fails with ClassCastException instead.
      TextView accountStatus = ViewBindings.findChildViewById(rootView, id);
      if (accountStatus == null) {
        break missingId;
      }

      id = R.id.blueberryRow;
      // Included rows are looked up as plain View, since only the nested binding built from them
      // needs a concrete type.
      View blueberryRow = ViewBindings.findChildViewById(rootView, id);
      if (blueberryRow == null) {
        break missingId;
      }
      // The row is wrapped right after it is found and before the next lookup, so this nested
      // binding is built before any later ID is checked.
      ItemSettingsRowBinding binding_blueberryRow = ItemSettingsRowBinding.bind(blueberryRow);

      id = R.id.deleteAccountButton;
      MaterialButton deleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountButton == null) {
        break missingId;
      }

      id = R.id.deleteAccountDesc;
      TextView deleteAccountDesc = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountDesc == null) {
        break missingId;
      }

      id = R.id.footerButton;
      MaterialButton footerButton = ViewBindings.findChildViewById(rootView, id);
      if (footerButton == null) {
        break missingId;
      }

      id = R.id.initialView;
      TextView initialView = ViewBindings.findChildViewById(rootView, id);
      if (initialView == null) {
        break missingId;
      }

      id = R.id.languageRow;
      View languageRow = ViewBindings.findChildViewById(rootView, id);
      if (languageRow == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_languageRow = ItemSettingsRowBinding.bind(languageRow);

      id = R.id.leafRow;
      View leafRow = ViewBindings.findChildViewById(rootView, id);
      if (leafRow == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_leafRow = ItemSettingsRowBinding.bind(leafRow);

      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.logoutButton;
      MaterialButton logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.nameView;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.planStatus;
      TextView planStatus = ViewBindings.findChildViewById(rootView, id);
      if (planStatus == null) {
        break missingId;
      }

      id = R.id.premiumButton;
      MaterialButton premiumButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumButton == null) {
        break missingId;
      }

      id = R.id.privacyChoicesRow;
      LinearLayout privacyChoicesRow = ViewBindings.findChildViewById(rootView, id);
      if (privacyChoicesRow == null) {
        break missingId;
      }

      id = R.id.privacyPolicyRow;
      LinearLayout privacyPolicyRow = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyRow == null) {
        break missingId;
      }

      id = R.id.profileCard;
      LinearLayout profileCard = ViewBindings.findChildViewById(rootView, id);
      if (profileCard == null) {
        break missingId;
      }

      id = R.id.profileRow;
      View profileRow = ViewBindings.findChildViewById(rootView, id);
      if (profileRow == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_profileRow = ItemSettingsRowBinding.bind(profileRow);

      id = R.id.reminderToggleRow;
      View reminderToggleRow = ViewBindings.findChildViewById(rootView, id);
      if (reminderToggleRow == null) {
        break missingId;
      }
      // The toggle row follows the same find-then-wrap pattern but uses
      // ItemSettingsToggleRowBinding.
      ItemSettingsToggleRowBinding binding_reminderToggleRow = ItemSettingsToggleRowBinding.bind(reminderToggleRow);

      id = R.id.roseRow;
      View roseRow = ViewBindings.findChildViewById(rootView, id);
      if (roseRow == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_roseRow = ItemSettingsRowBinding.bind(roseRow);

      id = R.id.saffronRow;
      View saffronRow = ViewBindings.findChildViewById(rootView, id);
      if (saffronRow == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_saffronRow = ItemSettingsRowBinding.bind(saffronRow);

      id = R.id.savedRecipesRow;
      LinearLayout savedRecipesRow = ViewBindings.findChildViewById(rootView, id);
      if (savedRecipesRow == null) {
        break missingId;
      }

      id = R.id.signedOutIcon;
      ImageView signedOutIcon = ViewBindings.findChildViewById(rootView, id);
      if (signedOutIcon == null) {
        break missingId;
      }

      id = R.id.signedOutPanel;
      LinearLayout signedOutPanel = ViewBindings.findChildViewById(rootView, id);
      if (signedOutPanel == null) {
        break missingId;
      }

      id = R.id.signInButton;
      MaterialButton signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.signOutButton;
      MaterialButton signOutButton = ViewBindings.findChildViewById(rootView, id);
      if (signOutButton == null) {
        break missingId;
      }

      id = R.id.signupButton;
      MaterialButton signupButton = ViewBindings.findChildViewById(rootView, id);
      if (signupButton == null) {
        break missingId;
      }

      id = R.id.slotRow;
      View slotRow = ViewBindings.findChildViewById(rootView, id);
      if (slotRow == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_slotRow = ItemSettingsRowBinding.bind(slotRow);

      id = R.id.subtitleView;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.tealRow;
      View tealRow = ViewBindings.findChildViewById(rootView, id);
      if (tealRow == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_tealRow = ItemSettingsRowBinding.bind(tealRow);

      id = R.id.tealRow2;
      View tealRow2 = ViewBindings.findChildViewById(rootView, id);
      if (tealRow2 == null) {
        break missingId;
      }
      // Wrapped separately from tealRow, so the two fields hold two distinct nested bindings.
      ItemSettingsRowBinding binding_tealRow2 = ItemSettingsRowBinding.bind(tealRow2);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.versionRow;
      View versionRow = ViewBindings.findChildViewById(rootView, id);
      if (versionRow == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_versionRow = ItemSettingsRowBinding.bind(versionRow);

      // Reached only when all 32 lookups succeeded. Even then, the cast throws ClassCastException
      // if rootView is not a LinearLayout.
      return new ActivitySettingsBinding((LinearLayout) rootView, accountStatus,
          binding_blueberryRow, deleteAccountButton, deleteAccountDesc, footerButton, initialView,
          binding_languageRow, binding_leafRow, loginButton, logoutButton, nameView, planStatus,
          premiumButton, privacyChoicesRow, privacyPolicyRow, profileCard, binding_profileRow,
          binding_reminderToggleRow, binding_roseRow, binding_saffronRow, savedRecipesRow,
          signedOutIcon, signedOutPanel, signInButton, signOutButton, signupButton, binding_slotRow,
          subtitleView, binding_tealRow, binding_tealRow2, toolbar, binding_versionRow);
    }
    // Turns the numeric ID into a readable name for the message, e.g.
    // "com.torleria.nativeapp:id/toolbar" when the toolbar is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Example: a tree that lacks signInButton, the 24th ID in the order above, passes 23 lookups
    // and then breaks; the message then ends in that ID's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
