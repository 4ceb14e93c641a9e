/*
 * Checks that startCoroutineUndispatched runs the block at once with the given receiver. Its
 * return value should reach the completion on the calling thread.
 */
package app.coroutines;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import org.junit.Test;

public class UndispatchedRunnersKtTest {
    @Test
    public void undispatchedCoroutineRunsAtOnceOnTheCallingThread() {
        List<Object> results = new ArrayList<>();
        Continuation<Object> completion = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                results.add(result + " on " + Thread.currentThread().getName());
            }
        };
        // The block returns a plain value instead of suspending, so completion is resumed with
        // "hello world" before startCoroutineUndispatched returns.
        Function2<Object, Object, Object> block = (receiver, continuation) -> "hello " + receiver;
        UndispatchedRunnersKt.startCoroutineUndispatched(block, "world", completion);
        // Matching the thread name shows the result arrived synchronously on the test's own
        // thread, not through a dispatcher.
        assertEquals(List.of("hello world on " + Thread.currentThread().getName()), results);
    }
}
