package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Typed handles for every view with an ID in the settings layout, so callers need no findViewById
 * calls or casts. All fields are set once through bind and never change afterwards.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accountStatus;

  @NonNull
  public final MaterialButton deleteAccountButton;

  @NonNull
  public final TextView deleteAccountDesc;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final MaterialButton logoutButton;

  @NonNull
  public final TextView planStatus;

  @NonNull
  public final MaterialButton premiumButton;

  @NonNull
  public final LinearLayout privacyChoicesRow;

  @NonNull
  public final LinearLayout privacyPolicyRow;

  @NonNull
  public final LinearLayout savedRecipesRow;

  @NonNull
  public final MaterialButton signupButton;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView accountStatus, @NonNull MaterialButton deleteAccountButton,
      @NonNull TextView deleteAccountDesc, @NonNull MaterialButton loginButton,
      @NonNull MaterialButton logoutButton, @NonNull TextView planStatus,
      @NonNull MaterialButton premiumButton, @NonNull LinearLayout privacyChoicesRow,
      @NonNull LinearLayout privacyPolicyRow, @NonNull LinearLayout savedRecipesRow,
      @NonNull MaterialButton signupButton, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.accountStatus = accountStatus;
    this.deleteAccountButton = deleteAccountButton;
    this.deleteAccountDesc = deleteAccountDesc;
    this.loginButton = loginButton;
    this.logoutButton = logoutButton;
    this.planStatus = planStatus;
    this.premiumButton = premiumButton;
    this.privacyChoicesRow = privacyChoicesRow;
    this.privacyPolicyRow = privacyPolicyRow;
    this.savedRecipesRow = savedRecipesRow;
    this.signupButton = signupButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes from the XML have nothing to build parameters
   * against and are dropped. Use the three-argument form when the view goes into a container.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. The parent only supplies layout parameters, and the returned
    // root stays the inflated view rather than the parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step writes its ID into id before the lookup, so after a break id names the first view
    // not found. Lookups run in alphabetical field order, which decides the reported ID when
    // several are missing.
    missingId: {
      id = R.id.accountStatus;
      TextView accountStatus = ViewBindings.findChildViewById(rootView, id);
      if (accountStatus == null) {
        break missingId;
      }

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

      id = R.id.savedRecipesRow;
      LinearLayout savedRecipesRow = ViewBindings.findChildViewById(rootView, id);
      if (savedRecipesRow == null) {
        break missingId;
      }

      id = R.id.signupButton;
      MaterialButton signupButton = ViewBindings.findChildViewById(rootView, id);
      if (signupButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivitySettingsBinding((LinearLayout) rootView, accountStatus,
          deleteAccountButton, deleteAccountDesc, loginButton, logoutButton, planStatus,
          premiumButton, privacyChoicesRow, privacyPolicyRow, savedRecipesRow, signupButton,
          toolbar);
    }
    // Turns the numeric ID into a readable name for the message, e.g.
    // "com.torleria.nativeapp:id/toolbar" when the toolbar is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
