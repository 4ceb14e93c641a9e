/*
 * One browse node, linked to its parent through parentId. The strings start empty rather than
 * null, and sort defaults to 0.
 */
package model;

public class BrowseNode {
    public String nodeId = "";
    public String parentId = "";
    public String name = "";
    public int sort;
}
