/*
 * One ranking-list row. RankingLoader sets type to the row kind and value to extra text, such as
 * the summary date on the tab row.
 */
package model;

public class RankingItem {
    public String id = "";
    public String type = "";
    public String rank = "";
    public String title = "";
    public String info = "";
    public String count = "";
    public String value = "";
}
