/*
 * Checks two helpers: a OneOffValue hands out its value on the first consume and null afterwards,
 * and a task from ErrorTaskFactory's failed method passes the same exception to onError.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import dravilia.Task;

import org.junit.Test;

public class OneOffValueTest {
    @Test
    public void valueIsConsumedOnceAndAFailedTaskReportsAtOnce() {
        OneOffValue value = new OneOffValue("card saved");
        assertEquals("card saved", value.consume());
        assertNull(value.consume());

        List<Throwable> errors = new ArrayList<>();
        IllegalStateException failure = new IllegalStateException("offline");
        Task task = ErrorTaskFactory.INSTANCE.failed(failure);
        task.enqueue(new Task.Callback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(Throwable error) {
                errors.add(error);
            }
        });
        // The list is checked right after enqueue with no looper run, so the error must reach the
        // callback synchronously and exactly once.
        assertEquals(List.of(failure), errors);
    }
}
