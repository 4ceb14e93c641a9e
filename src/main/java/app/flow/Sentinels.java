package app.flow;

import kotlinx.coroutines.internal.Symbol;

/**
 * Sentinels (special markers) used to disambiguate different cases in the code.
 */
public abstract class Sentinels {
    /**
     * Compared by identity, so no emitted value, including null, can match one.
     */
    public static final Symbol nullMarker = new Symbol("NULL");
    public static final Symbol uninitializedMarker = new Symbol("UNINITIALIZED");
    public static final Symbol doneMarker = new Symbol("DONE");
}
