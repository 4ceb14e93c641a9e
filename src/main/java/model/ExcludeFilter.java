/*
 * Holds the edition flags and the include and exclude words, all as strings that start empty.
 * clone gives callers a copy they can change without touching the original.
 */
package model;

/**
 * The exclusion flags of an alert: which kinds of edition ("set", "calendar", ...) it leaves out.
 */
public class ExcludeFilter implements Cloneable {
    public String set = "";
    public String calendar = "";
    public String guide = "";
    public String official = "";
    public String funbook = "";
    public String bunko = "";
    public String comic = "";
    public String tokuso = "";
    public String gentei = "";
    public String dokon = "";
    public String gaiden = "";
    public String box = "";
    public String anthology = "";
    public String shinso = "";
    public String kmuryo = "";
    public String part = "";
    public String comicOnly = "";
    public String novelOnly = "";
    public String excludeWord = "";
    public String includeWord = "";
    public String irrevocable = "";

    /**
     * A shallow field copy is independent here because every field is an immutable String.
     * Implementing Cloneable means super.clone does not throw, though callers must still handle
     * the declared exception.
     */
    @Override
    public ExcludeFilter clone() throws CloneNotSupportedException {
        return (ExcludeFilter) super.clone();
    }
}
