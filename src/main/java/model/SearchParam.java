/*
 * The criteria for one product search, Serializable so it can pass between screens. Every field
 * starts as "", so unused criteria read as empty rather than null.
 */
package model;

import java.io.Serializable;

public class SearchParam implements Serializable {
    public String searchIndex = "";
    public String browseNode = "";
    public String title = "";
    public String author = "";
    public String publisher = "";
    public String actor = "";
    public String director = "";
    public String format = "";
    public String artist = "";
    public String manufacturer = "";
    public String queryTag = "";
    public String safeSearch = "";
    public String itemPage = "";
}
