/*
 * One title's id, info, name and image URL, each null until set.
 */
package model;

public class TitleItem {
    public String id;
    public String info;
    public String title;
    public String imageUrl;
}
