package app.auth;

import L0.G_2;

import com.torleria.nativeapp.data.AuthApi;
import com.torleria.nativeapp.data.GoogleSignInHelper;
import com.torleria.nativeapp.ui.auth.LoginActivity;

/**
 * Sends the Google ID token to AuthApi.googleLogin. Nothing is caught here, so request exceptions
 * reach whoever launched the coroutine.
 */
public final class LoginGoogleCoroutine extends e3.SuspendLambda implements l3.Function2 {
    public final LoginActivity activity;
    public final GoogleSignInHelper.GoogleSignInResult result;

    public LoginGoogleCoroutine(LoginActivity loginActivity, GoogleSignInHelper.GoogleSignInResult
            googleSignInResult, coroutine.context.Continuation continuation) {
        super(2, continuation);
        this.activity = loginActivity;
        this.result = googleSignInResult;
    }

    @Override
    public final coroutine.context.Continuation create(Object receiver, coroutine.context.Continuation continuation) {
        // create ignores the receiver, and the copy carries only the activity and the sign-in
        // result.
        return new LoginGoogleCoroutine(this.activity, this.result, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return (
                (LoginGoogleCoroutine) create((u3.CoroutineScope) receiver, (coroutine.context.Continuation) continuation)).invokeSuspend(Y2.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object previousResult) {
        d3.CoroutineSingletons coroutineSingletons = d3.CoroutineSingletons.COROUTINE_SUSPENDED;
        G_2.Y(previousResult);
        // result must be non-null, because getIdToken is called on it without a check.
        return new AuthApi(LoginActivity.getApiClient(this.activity)).googleLogin(this.result.getIdToken());
    }
}
