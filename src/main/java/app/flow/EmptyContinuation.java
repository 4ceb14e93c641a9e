/*
 * Provides one continuation whose context is the empty coroutine context and whose resumeWith
 * ignores any result, so resuming it does nothing.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation {
    public static final EmptyContinuation instance = new EmptyContinuation();
    private static final CoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;

    /**
     * The constructor is private, so the shared instance is the only one.
     */
    private EmptyContinuation() {
        super();
    }

    @Override
    public CoroutineContext getContext() {
        return emptyContext;
    }

    @Override
    public void resumeWith(Object result) {
    }
}
