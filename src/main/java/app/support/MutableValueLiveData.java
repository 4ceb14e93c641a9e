/*
 * MediatorLiveData subclass used as the result type of nonNull.
 */
package app.support;

import androidx.lifecycle.MediatorLiveData;

public final class MutableValueLiveData extends MediatorLiveData {
}
