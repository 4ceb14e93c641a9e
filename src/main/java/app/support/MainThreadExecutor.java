/*
 * Executor singleton that posts each runnable to a handler on the main looper. Work therefore runs
 * later on the main thread, in the order it was posted, and never inline on the caller.
 */
package app.support;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

public final class MainThreadExecutor implements Executor {

    public static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    @Override
    public void execute(Runnable r) {
        Intrinsics.checkNotNullParameter(r, "r");
        handler.post(r);
    }
}
