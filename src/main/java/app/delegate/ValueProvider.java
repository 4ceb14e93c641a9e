/*
 * Property reference that needs no receiver and is read by calling get with no arguments.
 */
package app.delegate;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KProperty;

public interface ValueProvider extends KProperty, Function0 {

    public Object get();
}
