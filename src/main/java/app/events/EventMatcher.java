package app.events;

/**
 * Checks U0.o_2 candidates, and resolve turns an L0.d_2 request into an x3.c_2.
 */
public interface EventMatcher {
    boolean matches(U0.o_2 candidate);
    boolean ignores(U0.o_2 candidate);
    x3.c_2 resolve(L0.d_2 request);
}
