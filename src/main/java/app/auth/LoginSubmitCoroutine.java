package app.auth;

import L0.G_2;

import com.torleria.nativeapp.data.AuthApi;
import com.torleria.nativeapp.ui.auth.LoginActivity;

/**
 * Submits login credentials together with values from formState. Nothing is caught here, so
 * request exceptions reach the caller.
 */
public final class LoginSubmitCoroutine extends e3.SuspendLambda implements l3.Function2 {
    public final String captchaAnswer;
    public final LoginActivity activity;
    public final AuthApi.FormState formState;
    public final String password;
    public final String username;

    public LoginSubmitCoroutine(LoginActivity loginActivity, AuthApi.FormState formState, String
            username, String password, String captchaAnswer, coroutine.context.Continuation continuation) {
        super(2, continuation);
        this.activity = loginActivity;
        this.formState = formState;
        this.username = username;
        this.password = password;
        this.captchaAnswer = captchaAnswer;
    }

    @Override
    public final coroutine.context.Continuation create(Object receiver, coroutine.context.Continuation continuation) {
        // Every field is copied, so a new instance sends exactly the same credentials.
        return new LoginSubmitCoroutine(this.activity, this.formState, this.username, this.password,
                this.captchaAnswer, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return (
                (LoginSubmitCoroutine) create((u3.CoroutineScope) receiver, (coroutine.context.Continuation) continuation)).invokeSuspend(Y2.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object previousResult) {
        d3.CoroutineSingletons coroutineSingletons = d3.CoroutineSingletons.COROUTINE_SUSPENDED;
        G_2.Y(previousResult);
        // formState must be non-null. Arguments go in this order: CSRF token, form start time,
        // username, password, captcha answer.
        return new AuthApi(LoginActivity.getApiClient(this.activity)).login(this.formState.getCsrfToken(),
                this.formState.getFormStartTime(), this.username, this.password, this.captchaAnswer);
    }
}
