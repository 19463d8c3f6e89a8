/*
 * Completes Google sign-in from the signup screen by sending the ID token in the sign-in result to
 * AuthApi.googleLogin, through the SignupActivity's API client, and returning that call's result.
 * No error is caught here, so a failure in the API client or request propagates to the code that
 * runs the coroutine. create builds a new instance carrying the same activity and sign-in result;
 * the receiver scope is not stored.
 */
package app.auth;

import kotlin.ResultKt;

import com.torleria.nativeapp.data.AuthApi;
import com.torleria.nativeapp.data.GoogleSignInHelper;
import com.torleria.nativeapp.ui.auth.SignupActivity;

public final class SignupGoogleCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final SignupActivity activity;
    /**
     * Must be non-null when invokeSuspend runs; getIdToken is called on it unchecked.
     */
    public final GoogleSignInHelper.GoogleSignInResult result;

    public SignupGoogleCoroutine(SignupActivity signupActivity, GoogleSignInHelper.GoogleSignInResult
            googleSignInResult, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = signupActivity;
        this.result = googleSignInResult;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object receiver, kotlin.coroutines.Continuation continuation) {
        return new SignupGoogleCoroutine(this.activity, this.result, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return (
                (SignupGoogleCoroutine) create((kotlinx.coroutines.CoroutineScope) receiver, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object previousResult) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(previousResult);
        return new AuthApi(this.activity.getApiClient()).googleLogin(this.result.getIdToken());
    }
}
