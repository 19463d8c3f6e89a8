package app.auth;

import L0.G_2;

import com.torleria.nativeapp.data.AuthApi;
import com.torleria.nativeapp.ui.auth.SignupActivity;

/**
 * Submits the signup details together with values from formState. Nothing is caught here, so
 * request exceptions reach the caller.
 */
public final class SignupSubmitCoroutine extends e3.SuspendLambda implements l3.Function2 {
    public final String captchaAnswer;
    public final String email;
    public final SignupActivity activity;
    public final AuthApi.FormState formState;
    public final String password;
    public final String username;

    public SignupSubmitCoroutine(SignupActivity signupActivity, AuthApi.FormState formState,
            String email, String username, String password, String captchaAnswer, coroutine.context.Continuation continuation) {
        super(2, continuation);
        this.activity = signupActivity;
        this.formState = formState;
        this.email = email;
        this.username = username;
        this.password = password;
        this.captchaAnswer = captchaAnswer;
    }

    @Override
    public final coroutine.context.Continuation create(Object receiver, coroutine.context.Continuation continuation) {
        // Every field is copied, so a new instance sends exactly the same details.
        return new SignupSubmitCoroutine(this.activity, this.formState, this.email, this.username,
                this.password, this.captchaAnswer, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return (
                (SignupSubmitCoroutine) create((u3.CoroutineScope) receiver, (coroutine.context.Continuation)
                        continuation)).invokeSuspend(Y2.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object previousResult) {
        d3.CoroutineSingletons coroutineSingletons = d3.CoroutineSingletons.COROUTINE_SUSPENDED;
        G_2.Y(previousResult);
        // formState must be non-null. Arguments go in this order: CSRF token, form start time,
        // email, username, password, captcha answer.
        return new AuthApi(SignupActivity.resolveApiClient(this.activity)).signup(
                this.formState.getCsrfToken(), this.formState.getFormStartTime(), this.email,
                this.username, this.password, this.captchaAnswer);
    }
}
