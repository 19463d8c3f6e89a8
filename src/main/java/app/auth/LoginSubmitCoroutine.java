/*
 * Submits a login as a coroutine body: invokeSuspend builds an AuthApi from the activity's API
 * client and passes the CSRF token and form start time from formState, then the username, password
 * and captcha answer, to login, returning its result. Errors are not caught here, so a failed
 * request throws to whoever runs the coroutine. create copies all five captured values into a new
 * instance; the receiver scope is not kept.
 */
package app.auth;

import kotlin.ResultKt;

import com.torleria.nativeapp.data.AuthApi;
import com.torleria.nativeapp.ui.auth.LoginActivity;

public final class LoginSubmitCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final String captchaAnswer;
    public final LoginActivity activity;
    /**
     * Must be non-null before invokeSuspend runs; its CSRF token and form start time are read
     * without a check.
     */
    public final AuthApi.FormState formState;
    public final String password;
    public final String username;

    public LoginSubmitCoroutine(LoginActivity loginActivity, AuthApi.FormState formState, String
            username, String password, String captchaAnswer, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = loginActivity;
        this.formState = formState;
        this.username = username;
        this.password = password;
        this.captchaAnswer = captchaAnswer;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object receiver, kotlin.coroutines.Continuation continuation) {
        return new LoginSubmitCoroutine(this.activity, this.formState, this.username, this.password,
                this.captchaAnswer, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return (
                (LoginSubmitCoroutine) create((kotlinx.coroutines.CoroutineScope) receiver, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object previousResult) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // invoke resumes with Unit, so this passes on a normal start.
        ResultKt.throwOnFailure(previousResult);
        return new AuthApi(this.activity.getApiClient()).login(this.formState.getCsrfToken(),
                this.formState.getFormStartTime(), this.username, this.password, this.captchaAnswer);
    }
}
