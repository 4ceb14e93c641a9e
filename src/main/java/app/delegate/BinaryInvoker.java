package app.delegate;

import functions.Invoker;

/**
 * Property invoked with two arguments to produce a value.
 */
public interface BinaryInvoker extends Property, Invoker {

    public BinaryInvokerGetter getInvoker();

    public Object invoke(Object first, Object second);

    public static interface BinaryInvokerGetter extends PropertyAccessor, Invoker {
    }
}
