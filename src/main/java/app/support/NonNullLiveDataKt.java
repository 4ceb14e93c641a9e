/*
 * Derives a LiveData that mirrors its source but drops null emissions, so observers keep seeing
 * the last non-null value. As with any MediatorLiveData source, the source is observed only while
 * the result has active observers.
 */
package app.support;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

public abstract class NonNullLiveDataKt {
    public static final MutableValueLiveData nonNull(LiveData $this$nonNull) {
        Intrinsics.checkNotNullParameter($this$nonNull, "$this$nonNull");
        MutableValueLiveData result = new MutableValueLiveData();
        result.addSource($this$nonNull, new Observer() {
            @Override
            public final void onChanged(Object value) {
                if (value != null) {
                    result.setValue(value);
                }

            }
        });
        return result;
    }
}
