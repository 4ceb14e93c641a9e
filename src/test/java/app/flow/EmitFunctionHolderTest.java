/*
 * Checks that EmitFunctionHolder's emit function passes values straight to the collector. It also
 * checks that checkAbortOwner accepts an abort raised for the same collector and rethrows one
 * raised for another.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlinx.coroutines.flow.FlowCollector;

import org.junit.Test;

public class EmitFunctionHolderTest {
    @Test
    public void emitFunctionForwardsToTheCollectorAndForeignAbortsPropagate() {
        List<Object> seen = new ArrayList<>();
        // Returns Unit after recording the value, so the emit call completes without suspending.
        FlowCollector<Object> collector = (value, continuation) -> seen.add(value) ? Unit.INSTANCE : null;
        EmitFunctionHolder.getEmitFunction().invoke(collector, "a", EmptyContinuation.instance);
        assertEquals(List.of("a"), seen);

        // The owner matches, so this call must return normally.
        AbortChecks.checkAbortOwner(new FlowAbortException(collector), collector);
        FlowAbortException other = new FlowAbortException((value, continuation) -> Unit.INSTANCE);
        try {
            AbortChecks.checkAbortOwner(other, collector);
            fail();
        } catch (FlowAbortException e) {
            // The rethrown exception must be the original object, not a wrapper.
            assertSame(other, e);
        }
    }
}
