/*
 * Read-only delegate that returns the SavedStateHandle LiveData for a key. The key comes from the
 * constructor, or from the property's name when none was given. Each read queries the handle again
 * instead of caching the LiveData.
 */
package app.support;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import kotlin.reflect.KProperty;

import kotlin.jvm.internal.Intrinsics;

import kotlin.properties.ReadOnlyProperty;

final class SavedStateLiveDataProperty implements ReadOnlyProperty {
    private final SavedStateHandle savedStateHandle;
    private final String key;
    private final Object initialValue;

    @Override
    public MutableLiveData getValue(Object thisRef, KProperty property) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        // A null key falls back to the property name; for example, a property named query reads
        // the handle entry query.
        final String k = this.key == null ? property.getName() : this.key;
        MutableLiveData data;
        // A null initial value selects the overload without a default, so null cannot be used as
        // an explicit initial value.
        if (this.initialValue == null) {
            data = this.savedStateHandle.getLiveData(k);
            Intrinsics.checkNotNullExpressionValue(data, "savedStateHandle.getLiveData<T>(savedStateKey)");
        } else {
            data = this.savedStateHandle.getLiveData(k, this.initialValue);
            Intrinsics.checkNotNullExpressionValue(data, "savedStateHandle.getLive\u2026edStateKey, initialValue)");
        }
        return data;
    }

    public SavedStateLiveDataProperty(SavedStateHandle savedStateHandle, String key, Object initialValue) {
        Intrinsics.checkNotNullParameter(savedStateHandle, "savedStateHandle");
        this.savedStateHandle = savedStateHandle;
        this.key = key;
        this.initialValue = initialValue;
    }
}
