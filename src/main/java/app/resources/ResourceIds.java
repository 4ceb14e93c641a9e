/*
 * Holds one integer resource identifier, set once in the static initializer.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int resourceId;
    static {
        resourceId = 2131099810;
    }
}
