package app.flow;

import d9.Continuation;
import d9.CoroutineContext;
import d9.EmptyCoroutineContext;

/**
 * Shared no-op continuation. Results passed to h are discarded, and its context is always the
 * empty context.
 */
final class EmptyContinuation implements Continuation {
    public static final EmptyContinuation instance = new EmptyContinuation();
    private static final CoroutineContext emptyContext = EmptyCoroutineContext.m;

    private EmptyContinuation() {
        super();
    }

    @Override
    public CoroutineContext getContext() {
        return emptyContext;
    }

    @Override
    public void h(Object result) {
    }
}
