/*
 * Property reference that can also be called with two arguments, with a getter that is itself a
 * two-argument function.
 */
package app.delegate;

import kotlin.jvm.functions.Function2;
import kotlin.reflect.KProperty;

public interface BinaryInvoker extends KProperty, Function2 {

    public BinaryInvokerGetter getInvoker();

    public Object invoke(Object first, Object second);

    public static interface BinaryInvokerGetter extends KProperty.Getter, Function2 {
    }
}
