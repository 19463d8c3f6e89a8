package app.assistant;

import java.util.List;

/**
 * Receives the outcome of one evaluation: an error code, a reply or tokens.
 */
public interface EvalCallback {
    void onError(String code);

    void onResult(Reply reply);

    void onTokens(List arr);
}
