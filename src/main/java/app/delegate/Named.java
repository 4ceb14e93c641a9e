/*
 * Anything that reports its name as a string through getName.
 */
package app.delegate;

public interface Named {

    public String getName();
}
