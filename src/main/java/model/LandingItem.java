/*
 * One landing-page title with its store links, as strings that are null until set.
 */
package model;

public class LandingItem {
    public String title;
    public String date;
    public String imageUrl;
    public String asin;
    public String amazonUrl;
    public String rakutenUrl;
    public String ownership;
}
