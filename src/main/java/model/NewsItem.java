/*
 * One news entry with its title, summary, link and image URL, each null until set.
 */
package model;

public class NewsItem {
    public String title;
    public String summary;
    public String url;
    public String img;
}
