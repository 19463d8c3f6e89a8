package app.auth;

import L0.G_2;

import com.torleria.nativeapp.data.AuthApi;
import com.torleria.nativeapp.ui.auth.LoginActivity;

/**
 * Coroutine body that fetches the login form through AuthApi. Exceptions are caught here instead
 * of being thrown.
 */
public final class LoginFormPrefetchCoroutine extends e3.SuspendLambda implements l3.Function2 {
    public final LoginActivity activity;
    public Object scope;

    public LoginFormPrefetchCoroutine(LoginActivity loginActivity, coroutine.context.Continuation continuation) {
        super(2, continuation);
        this.activity = loginActivity;
    }

    @Override
    public final coroutine.context.Continuation create(Object receiver, coroutine.context.Continuation continuation) {
        LoginFormPrefetchCoroutine loginFormPrefetchCoroutine = new LoginFormPrefetchCoroutine(this.activity,
                continuation);
        // The receiver is stored as scope on each new instance.
        loginFormPrefetchCoroutine.scope = receiver;
        return loginFormPrefetchCoroutine;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        // invoke always builds a fresh instance with create, so this one is never resumed itself.
        return (
                (LoginFormPrefetchCoroutine) create((u3.CoroutineScope) receiver, (coroutine.context.Continuation) continuation)).invokeSuspend(Y2.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object previousResult) {
        Object result;
        u3.CoroutineScope coroutineScope = (u3.CoroutineScope) this.scope;
        d3.CoroutineSingletons coroutineSingletons = d3.CoroutineSingletons.COROUTINE_SUSPENDED;
        G_2.Y(previousResult);
        LoginActivity loginActivity = this.activity;
        try {
            result = new AuthApi(LoginActivity.getApiClient(
                    loginActivity)).fetchLoginForm();
        } catch (Throwable error) {
            result = G_2.u(error);
        }
        // A Y2.e_2 result is returned as null. Any other result is returned unchanged.
        return result instanceof Y2.e_2 ? null :
                result;
    }
}
