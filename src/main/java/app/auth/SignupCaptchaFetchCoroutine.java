package app.auth;

import L0.G_2;

import com.torleria.nativeapp.data.AuthApi;
import com.torleria.nativeapp.ui.auth.SignupActivity;

/**
 * Coroutine body that fetches the signup captcha SVG through AuthApi. Exceptions are caught here
 * instead of being thrown.
 */
public final class SignupCaptchaFetchCoroutine extends e3.SuspendLambda implements l3.Function2 {
    public final SignupActivity activity;
    public Object scope;

    public SignupCaptchaFetchCoroutine(SignupActivity signupActivity, coroutine.context.Continuation continuation) {
        super(2, continuation);
        this.activity = signupActivity;
    }

    @Override
    public final coroutine.context.Continuation create(Object receiver, coroutine.context.Continuation continuation) {
        SignupCaptchaFetchCoroutine signupCaptchaFetchCoroutine = new SignupCaptchaFetchCoroutine(this.activity,
                continuation);
        // The receiver is stored as scope on each new instance.
        signupCaptchaFetchCoroutine.scope = receiver;
        return signupCaptchaFetchCoroutine;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        // invoke always builds a fresh instance with create, so this one is never resumed itself.
        return (
                (SignupCaptchaFetchCoroutine) create((u3.CoroutineScope) receiver, (coroutine.context.Continuation) continuation)).invokeSuspend(Y2.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object previousResult) {
        Object result;
        u3.CoroutineScope coroutineScope = (u3.CoroutineScope) this.scope;
        d3.CoroutineSingletons coroutineSingletons = d3.CoroutineSingletons.COROUTINE_SUSPENDED;
        G_2.Y(previousResult);
        SignupActivity signupActivity = this.activity;
        try {
            result = new AuthApi(SignupActivity.resolveApiClient(
                    signupActivity)).fetchCaptchaSvg();
        } catch (Throwable error) {
            result = G_2.u(error);
        }
        // A Y2.e_2 result is returned as null. Any other result is returned unchanged.
        return result instanceof Y2.e_2 ? null :
                result;
    }
}
