/*
 * Dispatches clicks on the signup screen to the SignupActivity, with an integer code fixed at
 * construction choosing the action. Codes 0 to 6 load the form, finish, start Google sign-in,
 * submit, refresh the captcha, or open the login screen; any other code opens the dashboard, so an
 * unexpected code navigates rather than doing nothing. The clicked view itself is never read.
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

public final class SignupClickListener implements View.OnClickListener {
    /**
     * Read on each click; any value outside 0 to 6 takes the dashboard branch.
     */
    public final int action;
    public final SignupActivity activity;

    public SignupClickListener(SignupActivity signupActivity, int action) {
        this.action = action;
        this.activity = signupActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                this.activity.loadForm();
                return;
            }
            case 1: {
                this.activity.finish();
                return;
            }
            case 2: {
                SignupActivity signupActivity = this.activity;
                // Old errors and messages are cleared and loading is shown before the Google
                // sign-in coroutine starts in the activity's lifecycle scope.
                signupActivity.clearErrors();
                signupActivity.showMessage(null, false);
                signupActivity.setLoading(true);
                // Launching in the lifecycle scope cancels the sign-in work if the activity is
                // destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(signupActivity), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, (scope, continuation) -> GoogleSignInCoroutineKt.GoogleSignInCoroutine(signupActivity, continuation));
                return;
            }
            case 3: {
                this.activity.submit();
                return;
            }
            case 4: {
                // Actions 4 and 5 both refresh the captcha.
                this.activity.refreshCaptcha();
                return;
            }
            case 5: {
                this.activity.refreshCaptcha();
                return;
            }
            case 6: {
                SignupActivity signupActivity = this.activity;
                // Starting the next screen before finish removes signup from the back stack, so
                // back does not return to it.
                signupActivity.startActivity(new Intent(signupActivity, LoginActivity.class));
                signupActivity.finish();
                return;
            }
            default: {
                // Default branch: uses the same start-then-finish order as case 6.
                SignupActivity signupActivity = this.activity;
                signupActivity.startActivity(new Intent(signupActivity, DashboardActivity.class));
                signupActivity.finish();
                return;
            }
        }
    }
}
