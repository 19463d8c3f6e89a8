package app.assistant;

import java.util.List;

/**
 * Receives the outcome of one evaluation: the streamed text, the sources, the reply, or a failure code.
 */
public interface EvalCallback {
    void onText(String text);

    void onResult(Reply reply);

    void onSources(List<Source> sources);

    void handleFailure(String code);
}
