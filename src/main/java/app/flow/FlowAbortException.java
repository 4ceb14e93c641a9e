package app.flow;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Thrown to abort a flow when no more elements are needed.
 */
public final class FlowAbortException extends CancellationException {
    /**
     * Transient, so the collector is left out of serialization.
     */
    public final transient FlowCollector collector;

    /**
     * The collector marks which collect call started the abort; checkAbortOwner compares against
     * it.
     */
    public FlowAbortException(FlowCollector collector) {
        super("Flow was aborted, no more elements needed");
        this.collector = collector;
    }

    /**
     * Thrown routinely as control flow, so recording a trace would be wasted work.
     */
    @Override
    public Throwable fillInStackTrace() {
        // no stack trace is recorded for this exception
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
