/*
 * Serializable so it can be put in an Intent extra or a Bundle. Its fields are null until set.
 */
package model;

import java.io.Serializable;

public class PurchaseItem2 implements Serializable {
    public String asin;
    public String hide;
    public String jdate;
    public String saleDate;
    public String title;
    public String url;
    public String rurl;
    public String img;
    public String status;
}
