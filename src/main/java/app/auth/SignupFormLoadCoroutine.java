/*
 * Loads the signup form through AuthApi.fetchSignupForm inside a coroutine body that never
 * suspends, using the SignupActivity's API client. invokeSuspend catches any throwable from
 * building the API or from the request, records it as a Result failure and returns null for it, so
 * a caller receives the form result or null. invoke calls create, which binds a fresh instance to
 * the same activity with the receiver saved as scope, and runs that instance straight away.
 */
package app.auth;

import kotlin.ResultKt;

import com.torleria.nativeapp.data.AuthApi;
import com.torleria.nativeapp.ui.auth.SignupActivity;

public final class SignupFormLoadCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final SignupActivity activity;
    public Object scope;

    public SignupFormLoadCoroutine(SignupActivity signupActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = signupActivity;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object receiver, kotlin.coroutines.Continuation continuation) {
        SignupFormLoadCoroutine signupFormLoadCoroutine = new SignupFormLoadCoroutine(this.activity,
                continuation);
        // Read back in invokeSuspend as a CoroutineScope.
        signupFormLoadCoroutine.scope = receiver;
        return signupFormLoadCoroutine;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return (
                (SignupFormLoadCoroutine) create((kotlinx.coroutines.CoroutineScope) receiver, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object previousResult) {
        Object result;
        kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) this.scope;
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // invoke resumes with Unit, so a normal start passes this check.
        ResultKt.throwOnFailure(previousResult);
        SignupActivity signupActivity = this.activity;
        try {
            result = new AuthApi(signupActivity.getApiClient()).fetchSignupForm();
        } catch (Throwable error) {
            result = ResultKt.createFailure(error);
        }
        // A kotlin.Result.Failure result is returned as null. Any other result is returned unchanged.
        return result instanceof kotlin.Result.Failure ? null :
                result;
    }
}
