package app.ui;

public class AlertItem {
    public String id = "";
    public String conditions = "";
    public String alertTime = "";
    public String alertTo = "";
    public String off = "";
    public String searchIndex = "";
    public String switchableSearchIndex = "";
    public String closed = "";
    public String type = "";
    public String info = "";
    public String title = "";
}
