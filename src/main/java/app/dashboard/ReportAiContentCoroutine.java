/*
 * Sends an AI content report as a coroutine body. create copies the chat API and five report
 * strings into a new instance bound to the given continuation. invokeSuspend passes them to
 * reportAiContent and returns its result.
 */
package app.dashboard;

import app.work.CoroutineUtils;
import d3.CoroutineSingletons;

public final class ReportAiContentCoroutine extends e3.SuspendLambda implements l3.Function2 {
    public final com.torleria.nativeapp.data.ChatApi api;
    public final java.lang.String conversationId;
    public final java.lang.String messageId;
    public final java.lang.String reason;
    public final java.lang.String content;
    public final java.lang.String details;

    /**
     * The five strings arrive as conversation id, message id, reason, content and details. They
     * keep that order through create and the API call, so swapping two arguments would send a
     * report with mixed-up fields.
     */
    public ReportAiContentCoroutine(com.torleria.nativeapp.data.ChatApi chatApi, java.lang.String str, java.lang.String str2, java.lang.String str3, java.lang.String str4, java.lang.String str5, coroutine.context.Continuation continuation) {
        super(2, continuation);
        this.api = chatApi;
        this.conversationId = str;
        this.messageId = str2;
        this.reason = str3;
        this.content = str4;
        this.details = str5;
    }

    @Override // e3.SuspendLambda
    public final coroutine.context.Continuation create(Object obj, coroutine.context.Continuation continuation) {
        return new ReportAiContentCoroutine(this.api, this.conversationId, this.messageId, this.reason, this.content, this.details, continuation);
    }

    @Override // l3.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((ReportAiContentCoroutine) create((u3.CoroutineScope) obj, (coroutine.context.Continuation) obj2)).invokeSuspend(Y2.Unit.INSTANCE);
    }

    @Override // e3.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Stops with the failure if the coroutine was resumed with one, before any report is sent.
        CoroutineUtils.throwOnFailure(obj);
        return this.api.reportAiContent(this.conversationId, this.messageId, this.reason, this.content, this.details);
    }
}
