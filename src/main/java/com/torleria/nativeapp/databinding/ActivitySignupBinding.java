/*
 * Gives typed access to the views of the activity_signup layout, whose root is a FrameLayout. The
 * inflate overloads build that layout and delegate to bind. bind looks up each view by ID and
 * passes all of them to the private constructor in a single call. The views include text input
 * layouts, a progress bar, buttons, image views and text views. The binding holds no state beyond
 * these references, so it can be discarded and rebuilt from the same tree at any time.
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

/**
 * Typed handles for the signup layout: twenty views with IDs under a FrameLayout root. All of
 * them are fixed once bind succeeds.
 */
public final class ActivitySignupBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot. It is typed FrameLayout because bind casts the given
   * root to it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final ImageView captchaImage;

  /**
   * Exposed as a TextInputLayout, not as a text field. Typed text is therefore read through the
   * layout's own EditText; the same applies to displayNameLayout, emailInput, passwordInput and
   * usernameInput.
   */
  @NonNull
  public final TextInputLayout captchaInput;

  @NonNull
  public final TextView captchaRefresh;

  @NonNull
  public final TextView continueAsGuest;

  @NonNull
  public final TextInputLayout displayNameLayout;

  @NonNull
  public final TextInputLayout emailInput;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView forgotLink;

  @NonNull
  public final MaterialButton googleSignInBtn;

  @NonNull
  public final ImageView helpIcon;

  /**
   * Typed ScrollView, so the field can be used for scrolling calls without a cast.
   */
  @NonNull
  public final ScrollView nativeAuthPanel;

  @NonNull
  public final LinearLayout orDivider;

  @NonNull
  public final TextInputLayout passwordInput;

  /**
   * A plain ProgressBar; showing or hiding it is left to whoever holds the binding.
   */
  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialButton submitBtn;

  @NonNull
  public final TextView switchToLogin;

  @NonNull
  public final TextView termsLink;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextInputLayout usernameInput;

  /**
   * Private, so the only way to obtain an instance is through bind, which supplies a non-null view
   * for every parameter.
   */
  private ActivitySignupBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton cancelButton, @NonNull ImageView captchaImage,
      @NonNull TextInputLayout captchaInput, @NonNull TextView captchaRefresh,
      @NonNull TextView continueAsGuest, @NonNull TextInputLayout displayNameLayout,
      @NonNull TextInputLayout emailInput,
      @NonNull TextView errorText, @NonNull TextView forgotLink,
      @NonNull MaterialButton googleSignInBtn, @NonNull ImageView helpIcon,
      @NonNull ScrollView nativeAuthPanel, @NonNull LinearLayout orDivider,
      @NonNull TextInputLayout passwordInput, @NonNull ProgressBar progress,
      @NonNull MaterialButton submitBtn, @NonNull TextView switchToLogin,
      @NonNull TextView termsLink, @NonNull MaterialToolbar toolbar,
      @NonNull TextInputLayout usernameInput) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.captchaImage = captchaImage;
    this.captchaInput = captchaInput;
    this.captchaRefresh = captchaRefresh;
    this.continueAsGuest = continueAsGuest;
    this.displayNameLayout = displayNameLayout;
    this.emailInput = emailInput;
    this.errorText = errorText;
    this.forgotLink = forgotLink;
    this.googleSignInBtn = googleSignInBtn;
    this.helpIcon = helpIcon;
    this.nativeAuthPanel = nativeAuthPanel;
    this.orDivider = orDivider;
    this.passwordInput = passwordInput;
    this.progress = progress;
    this.submitBtn = submitBtn;
    this.switchToLogin = switchToLogin;
    this.termsLink = termsLink;
    this.toolbar = toolbar;
    this.usernameInput = usernameInput;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout that bind received as rootView.
    return rootView;
  }

  @NonNull
  public static ActivitySignupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is detached and the caller must add it
    // to a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so that, when a parent is given, only its layout params are
    // applied; the addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_signup, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so a failing lookup leaves the root already added to
    // parent.
    return bind(root);
  }

  /**
   * Every one of the twenty IDs must resolve below rootView. Any absent one aborts the whole
   * bind with NullPointerException, never a partial binding.
   */
  @NonNull
  public static ActivitySignupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block replaces twenty separate throw sites. A null lookup breaks out with id
    // still holding the failing ID, and only a full run reaches the return.
    missingId: {
      // Lookups go in alphabetical order by field name, so cancelButton is checked first and is
      // the one reported when several views are missing.
      id = R.id.cancelButton;
      // The lookup searches beneath rootView only. A view with this ID but of another class fails
      // on assignment with ClassCastException rather than breaking out.
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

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

      id = R.id.displayNameLayout;
      TextInputLayout displayNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (displayNameLayout == null) {
        break missingId;
      }

      id = R.id.emailInput;
      TextInputLayout emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.forgotLink;
      TextView forgotLink = ViewBindings.findChildViewById(rootView, id);
      if (forgotLink == null) {
        break missingId;
      }

      id = R.id.googleSignInBtn;
      MaterialButton googleSignInBtn = ViewBindings.findChildViewById(rootView, id);
      if (googleSignInBtn == null) {
        break missingId;
      }

      id = R.id.helpIcon;
      ImageView helpIcon = ViewBindings.findChildViewById(rootView, id);
      if (helpIcon == null) {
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

      id = R.id.switchToLogin;
      TextView switchToLogin = ViewBindings.findChildViewById(rootView, id);
      if (switchToLogin == null) {
        break missingId;
      }

      id = R.id.termsLink;
      TextView termsLink = ViewBindings.findChildViewById(rootView, id);
      if (termsLink == null) {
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

      // The cast to FrameLayout comes after all twenty lookups, so a root of another type passes
      // every lookup and then fails with ClassCastException.
      return new ActivitySignupBinding((FrameLayout) rootView, cancelButton, captchaImage,
          captchaInput, captchaRefresh, continueAsGuest, displayNameLayout, emailInput, errorText,
          forgotLink, googleSignInBtn, helpIcon, nativeAuthPanel, orDivider, passwordInput,
          progress, submitBtn, switchToLogin, termsLink, toolbar, usernameInput);
    }
    // getResourceName gives the full "package:id/name" form, e.g.
    // "com.torleria.nativeapp:id/submitBtn" for a missing submit button.
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if only toolbar and usernameInput are absent, 18 lookups pass and the message names
    // toolbar, the 19th.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
