/*
 * Property reference read from a given instance, callable as a one-argument function, with a
 * matching getter type.
 */
package app.delegate;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

public interface ObjectAccessor extends KProperty, Function1 {

    public ObjectAccessorGetter getGetter();

    public Object get(Object instance);

    public static interface ObjectAccessorGetter extends KProperty.Getter, Function1 {
    }
}
