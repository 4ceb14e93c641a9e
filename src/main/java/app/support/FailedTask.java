/*
 * Task that has already failed: each enqueue marks it completed and passes the stored exception to
 * the callback on the caller's thread. Cancel has no effect.
 */
package app.support;

import dravilia.Task;

import kotlin.jvm.internal.Intrinsics;

public final class FailedTask implements Task {
    final Throwable exception;
    private boolean completed;

    @Override
    public void enqueue(Task.Callback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.completed = true;
        callback.onError(this.exception);
    }

    @Override
    public void cancel() {
    }

    FailedTask(Throwable exception) {
        this.exception = exception;
    }
}
