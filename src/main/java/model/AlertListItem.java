/*
 * Holds the values of one alert-list row as public strings with no defaults, so any field left
 * unset is null.
 */
package model;

public class AlertListItem {
    public String id;
    public String kind;
    public String label;
    public String text;
    public String extra;
    public String title;
    public String date;
    public String imageUrl;
    public String url;
    public String secondUrl;
    public String reviewUrl;
    public String asin;
    public String searchIndex;
    public String store;
    public String flag;
    public String realert;
}
