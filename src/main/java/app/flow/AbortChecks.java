/*
 * Rethrows the abort exception unless the given collector raised it.
 */
package app.flow;

import kotlinx.coroutines.flow.FlowCollector;

public abstract class AbortChecks {
    public static final void checkAbortOwner(FlowAbortException e, FlowCollector collector) {
        if (e.collector != collector) throw e;
    }
}
