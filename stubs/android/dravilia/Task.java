// Stand-in for the card payment SDK's pending call (not served): its result reaches the callback
// on the main thread.
package dravilia;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    public interface Callback<T> {
        void onSuccess(T result);

        void onError(Throwable error);
    }

    private final T result;
    private final Throwable error;

    Task(T result, Throwable error) {
        this.result = result;
        this.error = error;
    }

    public void enqueue(final Callback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(error);
                }
            }
        });
    }
}
