/*
 * Singleton that wraps a non-null throwable in a task that fails as soon as it is enqueued.
 */
package app.support;

import dravilia.Task;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorTaskFactory {

    public static final ErrorTaskFactory INSTANCE = new ErrorTaskFactory();

    private ErrorTaskFactory() {
    }

    public final Task failed(Throwable e) {
        Intrinsics.checkNotNullParameter(e, "e");
        return new FailedTask(e);
    }
}
