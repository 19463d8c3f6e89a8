/*
 * Gives typed access to the login layout's views, so callers use a field instead of a search by
 * id. Both inflate overloads inflate R.layout.activity_login and pass its root to bind. bind looks
 * up fifteen child views in a fixed order and builds the binding only when every one is found. If
 * one is missing, bind stops at that view and throws a NullPointerException that names its id.
 * getRoot returns the FrameLayout root, which is the view bind received.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.torleria.nativeapp.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The root is private and reachable only through getRoot. It is the view passed to bind itself,
   * not a child found by id.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView captchaImage;

  @NonNull
  public final TextInputLayout captchaInput;

  @NonNull
  public final TextView captchaRefresh;

  @NonNull
  public final TextView continueAsGuest;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView forgotPasswordLink;

  @NonNull
  public final MaterialButton googleSignInBtn;

  @NonNull
  public final ScrollView nativeAuthPanel;

  @NonNull
  public final LinearLayout orDivider;

  @NonNull
  public final TextInputLayout passwordInput;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialButton submitBtn;

  @NonNull
  public final TextView switchToSignup;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextInputLayout usernameInput;

  /**
   * The constructor is private, so bind is the only way to get an instance, and bind calls it only
   * after all fifteen lookups succeed. The fields are final and never reassigned.
   */
  private ActivityLoginBinding(@NonNull FrameLayout rootView, @NonNull ImageView captchaImage,
      @NonNull TextInputLayout captchaInput, @NonNull TextView captchaRefresh,
      @NonNull TextView continueAsGuest, @NonNull TextView errorText,
      @NonNull TextView forgotPasswordLink,
      @NonNull MaterialButton googleSignInBtn, @NonNull ScrollView nativeAuthPanel,
      @NonNull LinearLayout orDivider, @NonNull TextInputLayout passwordInput,
      @NonNull ProgressBar progress, @NonNull MaterialButton submitBtn,
      @NonNull TextView switchToSignup, @NonNull MaterialToolbar toolbar,
      @NonNull TextInputLayout usernameInput) {
    this.rootView = rootView;
    this.captchaImage = captchaImage;
    this.captchaInput = captchaInput;
    this.captchaRefresh = captchaRefresh;
    this.continueAsGuest = continueAsGuest;
    this.errorText = errorText;
    this.forgotPasswordLink = forgotPasswordLink;
    this.googleSignInBtn = googleSignInBtn;
    this.nativeAuthPanel = nativeAuthPanel;
    this.orDivider = orDivider;
    this.passwordInput = passwordInput;
    this.progress = progress;
    this.submitBtn = submitBtn;
    this.switchToSignup = switchToSignup;
    this.toolbar = toolbar;
    this.usernameInput = usernameInput;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the inflated root has no parent to supply its
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. A given parent only supplies LayoutParams, and attaching
    // is done by hand below. This keeps the view returned by inflate as the layout root, which
    // bind must get; attaching through the inflater would return the parent instead.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // parent is dereferenced without a check, so it must be non-null whenever attachToParent is
      // true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // When every lookup succeeds, the method returns from inside this block. A break skips that
    // return, so the code after the block runs only on failure, with id still set to the lookup
    // that failed.
    missingId: {
      // The order of the lookups decides which id is reported. For example, if both errorText and
      // toolbar are missing, only errorText is named, because its lookup comes first.
      id = R.id.captchaImage;
      ImageView captchaImage = ViewBindings.findChildViewById(rootView, id);
      if (captchaImage == null) {
        break missingId;
      }

      id = R.id.captchaInput;
      TextInputLayout captchaInput = ViewBindings.findChildViewById(rootView, id);
      if (captchaInput == null) {
        break missingId;
      }

      id = R.id.captchaRefresh;
      TextView captchaRefresh = ViewBindings.findChildViewById(rootView, id);
      if (captchaRefresh == null) {
        break missingId;
      }

      id = R.id.continueAsGuest;
      TextView continueAsGuest = ViewBindings.findChildViewById(rootView, id);
      if (continueAsGuest == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.forgotPasswordLink;
      TextView forgotPasswordLink = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordLink == null) {
        break missingId;
      }

      id = R.id.googleSignInBtn;
      MaterialButton googleSignInBtn = ViewBindings.findChildViewById(rootView, id);
      if (googleSignInBtn == null) {
        break missingId;
      }

      id = R.id.nativeAuthPanel;
      ScrollView nativeAuthPanel = ViewBindings.findChildViewById(rootView, id);
      if (nativeAuthPanel == null) {
        break missingId;
      }

      id = R.id.orDivider;
      LinearLayout orDivider = ViewBindings.findChildViewById(rootView, id);
      if (orDivider == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      TextInputLayout passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.submitBtn;
      MaterialButton submitBtn = ViewBindings.findChildViewById(rootView, id);
      if (submitBtn == null) {
        break missingId;
      }

      id = R.id.switchToSignup;
      TextView switchToSignup = ViewBindings.findChildViewById(rootView, id);
      if (switchToSignup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.usernameInput;
      TextInputLayout usernameInput = ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a FrameLayout. It runs only
      // after all fifteen lookups have succeeded.
      return new ActivityLoginBinding((FrameLayout) rootView, captchaImage, captchaInput,
          captchaRefresh, continueAsGuest, errorText, forgotPasswordLink, googleSignInBtn,
          nativeAuthPanel, orDivider, passwordInput, progress, submitBtn, switchToSignup, toolbar,
          usernameInput);
    }
    // This turns the numeric id into its full resource name of the form package:id/entry. A
    // missing captchaRefresh, for example, gives a message ending in id/captchaRefresh.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
