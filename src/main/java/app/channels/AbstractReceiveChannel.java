/*
 * Implements the receiving side of a channel over the queue it shares with the sending side. A
 * receive first tries to take an element from a waiting sender through pollInternal. If none is
 * ready, it wraps the caller's continuation in a ReceiveElement node, links that node into the
 * lock-free queue and suspends. A sender or a close later resumes the node, and a cancellation
 * handler unlinks it if the coroutine is cancelled first. Subclasses report buffer state and may
 * override the enqueue and dequeue hooks.
 */
package app.channels;

import cancellation.CancelHandler;
import cancellation.CancellableContinuation;
import cancellation.CancellableContinuationImpl;
import cancellation.CancellableContinuations;
import cancellation.DebugStrings;
import cancellation.ResumeTokens;
import continuations.Continuation;
import functions.Function1;
import intrinsics.Intrinsics;
import probes.DebugProbes;
import stdlib.Result;
import stdlib.ResultFactory;
import stdlib.Unit;

import kotlinx.coroutines.internal.LockFreeLinkedListKt;
import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.OnUndeliveredElementKt;
import kotlinx.coroutines.internal.Symbol;

public abstract class AbstractReceiveChannel extends AbstractSendChannel implements Channel {

    public AbstractReceiveChannel(Function1 accessor) {
        super(accessor);
    }

    /**
     * Queue node for one suspended receiver. With receiveMode 1 the caller gets a ChannelResult,
     * success or closed, instead of a raw value or an exception; receive uses mode 0.
     */
    private static class ReceiveElement extends Receive {
        public final CancellableContinuation continuation;
        public final int receiveMode;

        public ReceiveElement(CancellableContinuation continuation, int receiveMode) {
            this.continuation = continuation;
            this.receiveMode = receiveMode;
        }

        public final Object resumeValue(Object result) {
            if (receiveMode != 1) return result;
            return ChannelResult.box(ChannelResult.Companion.success(result));
        }

        @Override
        public void resumeReceiveClosed(Closed closed) {
            // Mode 1 resumes normally with a closed ChannelResult that holds the close cause.
            // Other modes resume with the channel's receive exception as a failure.
            if (receiveMode == 1) {
                continuation.resumeWith(
                        Result.create(ChannelResult.box(ChannelResult.Companion.closed(closed.closeCause))));
                return;
            }
            Continuation cont = continuation;
            Result.Companion companion = Result.Companion;
            cont.resumeWith(
                    Result.create(ResultFactory.createFailure(closed.getReceiveException())));
        }

        @Override
        public void completeResumeReceive(Object value) {
            // This is the second step after tryResumeReceive returned a token; the value was
            // already handed over there, so it is ignored here.
            continuation.completeResume(ResumeTokens.RESUME_TOKEN);
        }

        @Override
        public Symbol tryResumeReceive(Object value, LockFreeLinkedListNode.PrepareOp affected) {
            // Inside a prepare operation its descriptor goes along with the resume. A null token
            // means the continuation was already resumed or cancelled, so no token is returned.
            final Object token = continuation.tryResume(resumeValue(value), affected == null ? null : affected.desc, resumeOnCancellationFun(value));
            if (token == null) return null;
            // The prepare step is finished only once the continuation has accepted the value.
            if (affected != null) affected.finishPrepare();
            return ResumeTokens.RESUME_TOKEN;
        }

        @Override
        public String toString() {
            return "ReceiveElement@" + DebugStrings.getHexAddress(this) +
                    "[receiveMode=" + receiveMode + ']';
        }
    }

    /**
     * Used when an undelivered-element handler is set, so each resume carries a callback bound to
     * the element and the continuation's context.
     */
    private static final class ReceiveElementWithHandler extends ReceiveElement {
        public final Function1 accessor;

        public ReceiveElementWithHandler(CancellableContinuation continuation, int receiveMode, Function1 accessor) {
            super(continuation, receiveMode);
            this.accessor = accessor;
        }

        @Override
        public Function1 resumeOnCancellationFun(Object result) {
            return OnUndeliveredElementKt.bindCancellationFun(accessor, result, continuation.getContext());
        }
    }

    private final class RemoveReceiveOnCancel extends CancelHandler {
        private final Receive receiveElement;

        public RemoveReceiveOnCancel(Receive receiveElement) {
            this.receiveElement = receiveElement;
        }

        @Override
        public void invoke(Throwable cause) {
            // onReceiveDequeued fires only when this call actually unlinked the node; if a sender
            // took it first, takeFirstReceiveOrPeekClosed has already counted the dequeue.
            if (receiveElement.remove()) onReceiveDequeued();
        }

        @Override
        public Object invoke(Object value) {
            invoke((Throwable) value);
            return Unit.INSTANCE;
        }

        @Override
        public String toString() {
            return "RemoveReceiveOnCancel[" + receiveElement + ']';
        }
    }

    /**
     * Hooks with empty defaults. The enqueue hook runs after a receive node is linked; the dequeue
     * hook runs when a sender takes a node or cancellation removes it.
     */
    protected void onReceiveEnqueued() {
    }

    protected void onReceiveDequeued() {
    }

    private final boolean tryEnqueueNode(Receive element) {
        boolean added = enqueueReceiveNode(element);
        if (added) {
            onReceiveEnqueued();
        }
        return added;
    }

    protected boolean enqueueReceiveNode(Receive receiveElement) {
        // When the buffer can hold elements, the node is linked only while the buffer is empty,
        // checked atomically with the link, so a receiver never waits while elements sit in the
        // buffer.
        if (!isBufferAlwaysEmpty()) {
            LockFreeLinkedListNode last = getQueue();
            // Adds the node only while the buffer is still empty
            LockFreeLinkedListNode.CondAddOp describeTryEnqueueReceive = new LockFreeLinkedListNode.CondAddOp(receiveElement) {
                @Override
                public Object prepare(Object o) {
                    return checkCondition((LockFreeLinkedListNode) o);
                }

                public Object checkCondition(LockFreeLinkedListNode affected) {
                    return isBufferEmpty() ? null : LockFreeLinkedListKt.getCONDITION_FALSE();
                }
            };
            while (true) {
                LockFreeLinkedListNode prev = last.getPrevNode();
                // A sender at the tail means an element is available, so returning false makes the
                // caller poll instead of queueing.
                if (prev instanceof Send) return false;
                // Result 1 means the node was linked and 2 means the buffer was not empty; any
                // other result is a lost race, retried with the new predecessor.
                int result = prev.tryCondAddNext(receiveElement, last, describeTryEnqueueReceive);
                if (result == 1) return true;
                if (result == 2) return false;
            }
        } else {
            // The buffer never holds elements, so the node is linked before the head unless a
            // sender is waiting, retrying on contention.
            LockFreeLinkedListNode head = getQueue();
            while (true) {
                LockFreeLinkedListNode last = head.getPrevNode();
                if (last instanceof Send) return false;
                if (last.addNext(receiveElement, head)) return true;
            }
        }
    }

    /**
     * Returns the element of the first sender that can still be resumed, a Closed node that
     * callers check for, or POLL_FAILED when no sender waits.
     */
    protected Object pollInternal() {
        while (true) {
            Send send = takeFirstSendOrPeekClosed();
            if (send == null) return ChannelSentinels.POLL_FAILED;
            // A null token means this sender can no longer be resumed, so undeliveredElement is
            // called on it and the loop moves on to the next sender.
            Symbol token = send.tryResumeSend(null);
            if (token != null) {
                send.completeResumeSend();
                return send.getPollResult();
            }
            send.undeliveredElement();
        }
    }

    protected abstract boolean isBufferEmpty();

    protected abstract boolean isBufferAlwaysEmpty();

    @Override
    protected ReceiveOrClosed takeFirstReceiveOrPeekClosed() {
        ReceiveOrClosed result = super.takeFirstReceiveOrPeekClosed();
        // A peeked Closed stays in the queue and is not a receiver, so it does not count as a
        // dequeue.
        if (result != null && !(result instanceof Closed)) {
            onReceiveDequeued();
        }
        return result;
    }

    @Override
    public final Object tryReceive() {
        // Never suspends: no sender maps to a failed ChannelResult, a Closed maps to a closed one
        // with its cause, and anything else maps to success.
        Object result = pollInternal();
        if (result == ChannelSentinels.POLL_FAILED) return ChannelResult.Companion.failure();
        if (result instanceof Closed) return ChannelResult.Companion.closed(((Closed) result).closeCause);
        return ChannelResult.Companion.success(result);
    }

    @Override
    public final Object receive(Continuation continuation) {
        Object result = pollInternal();
        // The fast path returns the sender's element directly; an empty queue or a Closed goes to
        // the suspending path in mode 0.
        if ((result != ChannelSentinels.POLL_FAILED) && !(result instanceof Closed))
            return result;
        return receiveSuspend(0, continuation);
    }

    private final Object receiveSuspend(int receiveMode, Continuation continuation) {
        CancellableContinuationImpl cancellable = CancellableContinuations.getOrCreateCancellableContinuation(Intrinsics.intercepted(continuation));
        ReceiveElement receive;
        if (onUndeliveredElement == null) {
            receive = new ReceiveElement(cancellable, receiveMode);
        } else {
            receive = new ReceiveElementWithHandler(cancellable, receiveMode, onUndeliveredElement);
        }

        while (true) {
            // Once the node is linked, the cancellation handler is attached and the loop ends; the
            // coroutine then waits for a sender or a close to resume it.
            if (attemptEnqueue(this, receive)) {
                enqueueReceive(this, cancellable, receive);
                break;
            }
            // Linking failed because a sender waits or the buffer has elements, so poll again; if
            // that poll also finds nothing, the loop retries the link.
            Object result = pollInternal();
            if (result instanceof Closed) {
                receive.resumeReceiveClosed((Closed) result);
                break;
            }
            if (result != ChannelSentinels.POLL_FAILED) {
                cancellable.resume(receive.resumeValue(result), receive.resumeOnCancellationFun(result));
                break;
            }
        }

        // getResult gives the suspended marker while the node still waits, and otherwise the value
        // already delivered; the debug probe hears only of a real suspension.
        Object other = cancellable.getResult();
        if (other == Intrinsics.getCoroutineSuspended()) {
            DebugProbes.probeCoroutineSuspended(continuation);
        }
        return other;
    }

    /**
     * Static entry points that receiveSuspend uses to link the node and then attach its
     * cancellation handler.
     */
    public static final boolean attemptEnqueue(
            AbstractReceiveChannel channel,
            Receive element
    ) {
        return channel.tryEnqueueNode(element);
    }

    private final void addRemoveOnCancel(CancellableContinuation cancellable, Receive node) {
        cancellable.invokeOnCancellation(new RemoveReceiveOnCancel(node));
    }

    public static final void enqueueReceive(
            AbstractReceiveChannel channel,
            CancellableContinuation cancellable,
            Receive node
    ) {
        channel.addRemoveOnCancel(cancellable, node);
    }
}
