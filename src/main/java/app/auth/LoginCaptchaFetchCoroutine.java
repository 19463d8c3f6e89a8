/*
 * Fetches the login screen's captcha SVG as a coroutine body that runs without suspending:
 * invokeSuspend builds an AuthApi from the activity's API client and calls fetchCaptchaSvg. A
 * throwable from that work is wrapped as a Result failure and returned as null, so the caller gets
 * either the fetched value or null. create copies the activity into a new instance and records the
 * receiver scope, and invoke runs that new instance's invokeSuspend straight away.
 */
package app.auth;

import kotlin.ResultKt;

import com.torleria.nativeapp.data.AuthApi;
import com.torleria.nativeapp.ui.auth.LoginActivity;

public final class LoginCaptchaFetchCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final LoginActivity activity;
    public Object scope;

    public LoginCaptchaFetchCoroutine(LoginActivity loginActivity, kotlin.coroutines.Continuation continuation) {
        // Arity 2 matches Function2: the receiver scope and the continuation.
        super(2, continuation);
        this.activity = loginActivity;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object receiver, kotlin.coroutines.Continuation continuation) {
        LoginCaptchaFetchCoroutine loginCaptchaFetchCoroutine = new LoginCaptchaFetchCoroutine(this.activity,
                continuation);
        loginCaptchaFetchCoroutine.scope = receiver;
        return loginCaptchaFetchCoroutine;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return (
                (LoginCaptchaFetchCoroutine) create((kotlinx.coroutines.CoroutineScope) receiver, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object previousResult) {
        Object result;
        kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) this.scope;
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // invoke resumes with Unit, so a run started there passes this check.
        ResultKt.throwOnFailure(previousResult);
        LoginActivity loginActivity = this.activity;
        try {
            result = new AuthApi(loginActivity.getApiClient()).fetchCaptchaSvg();
        } catch (Throwable error) {
            result = ResultKt.createFailure(error);
        }
        // A kotlin.Result.Failure result is returned as null. Any other result is returned unchanged.
        return result instanceof kotlin.Result.Failure ? null :
                result;
    }
}
