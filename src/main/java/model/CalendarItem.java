/*
 * One calendar entry. Every field starts as an empty string, so readers can call string methods on
 * unset fields without a null check.
 */
package model;

public class CalendarItem {
    public String day = "";
    public String title = "";
    public String itemUrl = "";
    public String rakutenUrl = "";
    public String imageUrl = "";
    public String productId = "";
    public String category = "";
    public String renotify = "";
    public String addition = "";
    public String publisher = "";
    public String price = "";
    public String purchaseStatus = "";
    public String titleClickable = "";
}
