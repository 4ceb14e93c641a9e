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
        task.enqueue(errors::add);
        assertEquals(List.of(failure), errors);
    }
}
