/*
 * One purchase-list row. type is the only value the constructor requires, and every other field
 * starts empty.
 */
package model;

public class PurchaseItem {
    public String type = "";
    public String category = "";
    public String title = "";
    public String info = "";
    public String status = "";
    public String itemId = "";
    public String itemUrl = "";
    public String itemRurl = "";
    public String imageUrl = "";
    public String price = "";
    public String saleDate = "";
    public String jdate = "";
    public String changeTime = "";
    public String searchIndex = "";
    public String changeFlag = "";
    public String selected = "";

    /**
     * This replaces the "" default, so passing null leaves type null.
     */
    public PurchaseItem(String type) {
        this.type = type;
    }
}
