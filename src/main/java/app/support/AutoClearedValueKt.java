/*
 * Creates an AutoClearedValue bound to the given fragment. A null fragment is rejected by the
 * non-null parameter check before construction.
 */
package app.support;

import androidx.fragment.app.Fragment;

import jp.velnelin.android.util.AutoClearedValue;

import kotlin.jvm.internal.Intrinsics;

public abstract class AutoClearedValueKt {
    public static final AutoClearedValue autoCleared(Fragment $this$autoCleared) {
        Intrinsics.checkNotNullParameter($this$autoCleared, "$this$autoCleared");
        return new AutoClearedValue($this$autoCleared);
    }
}
