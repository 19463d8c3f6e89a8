/*
 * Dispatches clicks on the login screen to the LoginActivity, with an integer code fixed at
 * construction choosing what each listener instance does. Codes 0 to 6 finish the screen, start
 * Google sign-in, call attemptLogin, refresh the captcha, or open the signup or dashboard screen;
 * any other code calls loadData. Every branch works on the stored activity and ignores the clicked
 * view.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.torleria.nativeapp.ui.DashboardActivity;
import com.torleria.nativeapp.ui.auth.LoginActivity;
import com.torleria.nativeapp.ui.auth.SignupActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class LoginClickListener implements View.OnClickListener {
    /**
     * Read on each click; codes outside 0 to 6 fall through to the default branch.
     */
    public final int action;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity loginActivity, int action) {
        this.action = action;
        this.activity = loginActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                this.activity.finish();
                return;
            }
            case 1: {
                LoginActivity activity = this.activity;
                // Old errors and messages are cleared and loading is shown before the Google
                // sign-in continuation starts in the activity's lifecycle scope.
                activity.clearErrors();
                activity.showMessage(null, false);
                activity.setLoading(true);
                // The launch is tied to the activity's lifecycle scope, so the sign-in work is
                // cancelled if the activity is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, (scope, continuation) -> GoogleSignInContinuationKt.GoogleSignInContinuation(activity, continuation));
                return;
            }
            case 2: {
                this.activity.attemptLogin();
                return;
            }
            case 3: {
                // Actions 3 and 4 both refresh the captcha.
                this.activity.refreshCaptcha();
                return;
            }
            case 4: {
                this.activity.refreshCaptcha();
                return;
            }
            case 5: {
                LoginActivity activity = this.activity;
                // The next screen starts before this one finishes, so login is not left under
                // signup on the back stack.
                activity.startActivity(new Intent(activity, SignupActivity.class));
                activity.finish();
                return;
            }
            case 6: {
                LoginActivity activity = this.activity;
                // Same start-then-finish order as the signup branch, leaving the dashboard in
                // place of login.
                activity.startActivity(new Intent(activity, DashboardActivity.class));
                activity.finish();
                return;
            }
            default: {
                this.activity.loadData();
                return;
            }
        }
    }
}
