/*
 * An id, title and type, each null until set.
 */
package model;

public class RelationInfo {
    public String id;
    public String title;
    public String type;
}
