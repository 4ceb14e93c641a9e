/*
 * An id and a title, both null until set.
 */
package model;

public class TotalizeItem {
    public String id;
    public String title;
}
