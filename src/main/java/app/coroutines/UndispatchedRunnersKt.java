/*
 * Runs a suspending block at once on the calling thread instead of dispatching it first.
 * startCoroutineUndispatched installs the completion's thread context around the call and reports
 * an immediate result or failure to the completion itself. runUndispatchedOrReturn drives a
 * ScopeCoroutine toward completion and returns its value, or COROUTINE_SUSPENDED, to the caller.
 */
package app.coroutines;

import kotlin.Result;
import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;

public abstract class UndispatchedRunnersKt {
    public static final void startCoroutineUndispatched(Function2 block, Object receiver, Continuation completion) {
        Continuation probed = DebugProbesKt.probeCoroutineCreated(completion);
        Object result;
        try {
            CoroutineContext context = completion.getContext();
            // The finally block restores the thread context, so it is already back to oldValue
            // before the completion is resumed below.
            Object oldValue = ThreadContextKt.updateThreadContext(context, null);
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, probed);
            } finally {
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            probed.resumeWith(ResultKt.createFailure(e));
            return;
        }
        // Only a value the block returned synchronously is delivered here. A COROUTINE_SUSPENDED
        // marker leaves the completion untouched.
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            probed.resumeWith(result);
        }
    }

    public static final Object runUndispatchedOrReturn(ScopeCoroutine coroutine, Object receiver, Function2 block) {
        try {
            Object result;
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, coroutine);
            } catch (Throwable e) {
                // A throw from the block becomes an exceptional completion state, so it takes the
                // same makeCompletingOnce path as a normal result.
                result = new CompletedExceptionally(e, false);
            }
            Object returned;
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                returned = IntrinsicsKt.getCOROUTINE_SUSPENDED();
            } else {
                Object state = coroutine.makeCompletingOnce$kotlinx_coroutines_core(result);
                // The coroutine cannot finish until its children do, so the caller is told to
                // suspend instead of getting a value.
                if (state == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                    returned = IntrinsicsKt.getCOROUTINE_SUSPENDED();
                } else {
                    if (state instanceof CompletedExceptionally) {
                        // A failed completion is reported by throwing its cause, which the outer
                        // catch rethrows unchecked.
                        throw ((CompletedExceptionally) state).cause;
                    }
                    returned = JobSupportKt.unboxState(state);
                }
            }
            return returned;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
