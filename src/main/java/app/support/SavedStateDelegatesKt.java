/*
 * Builds read-only property delegates that hand out LiveData backed by a SavedStateHandle. The
 * overload with mask and marker lets callers omit the key or the initial value, and forwards to
 * the three-argument form.
 */
package app.support;

import androidx.lifecycle.SavedStateHandle;

import kotlin.jvm.internal.Intrinsics;

import kotlin.properties.ReadOnlyProperty;

public abstract class SavedStateDelegatesKt {
    public static final ReadOnlyProperty savedStateDelegate(SavedStateHandle $this$savedStateDelegate,
                                                            String savedStateValueKey, Object defaultInitialValue) {
        Intrinsics.checkNotNullParameter($this$savedStateDelegate, "$this$delegateLiveData");
        return new SavedStateLiveDataProperty($this$savedStateDelegate, savedStateValueKey, defaultInitialValue);
    }

    // Default-argument bridge: bit 1 of mask drops the key, bit 2 drops the initial value.
    public static ReadOnlyProperty savedStateDelegate(SavedStateHandle handle, String key, Object initialValue, int mask, Object marker) {
        // Example: mask 3 drops both, which gives a delegate keyed by the property name with no
        // initial value.
        if ((mask & 1) != 0) {
            key = null;
        }

        if ((mask & 2) != 0) {
            initialValue = null;
        }

        return savedStateDelegate(handle, key, initialValue);
    }
}
