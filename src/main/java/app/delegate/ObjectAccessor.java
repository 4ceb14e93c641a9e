package app.delegate;

import functions.Accessor;

/**
 * Property whose value is read from a given instance.
 */
public interface ObjectAccessor extends Property, Accessor {

    public ObjectAccessorGetter getGetter();

    public Object get(Object instance);

    public static interface ObjectAccessorGetter extends PropertyAccessor, Accessor {
    }
}
