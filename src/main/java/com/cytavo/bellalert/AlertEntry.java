/*
 * Plain data holder grouping an alert's type, title, info text and a ReviewData detail.
 */
package com.cytavo.bellalert;

class AlertEntry {

    String    type;
    String   title;
    String   info;
    ReviewData detail;

}
