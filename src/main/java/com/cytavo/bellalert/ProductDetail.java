/*
 * Plain holder of a product's fields, all public strings that callers fill in directly.
 */
package com.cytavo.bellalert;

public class ProductDetail {
    public String title;
    public String type;
    public String saleDate;
    public String imageUrl;
    public String url;
    public String page;
    public String runningTime;
    public String jan;
}
