package app.delegate;

import functions.Getter;

/**
 * Property whose value is read with no receiver.
 */
public interface ValueProvider extends Property, Getter {

    public Object get();
}
