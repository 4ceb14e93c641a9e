/*
 * One notice row. Every field starts as an empty string, so unset values are never null.
 */
package notice;

public class NoticeItem {
    public String id = "";
    public String title = "";
    public String date = "";
    public String onsale = "";
    public String url = "";
    public String rurl = "";
    public String type = "";
    public String nextOffset = "";
    public String searchIndex = "";
    public String realert = "";
    public String ids = "";
}
