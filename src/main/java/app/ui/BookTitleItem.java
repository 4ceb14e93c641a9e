package app.ui;

public class BookTitleItem {
    public String id = "";
    public String name = "";
    public String title = "";
    public String kana = "";
    public String extra = "";
    public String author = "";
    public String publisher = "";
    public String source = "";
    public String browseNode = "";
    public String asin = "";
    public String closed = "";
    public String status = "";
    public String lastStatus = "";
    public String statusText = "";
    public String booksReminderId = "";
    public String kindleReminderId = "";

    @Override
    public String toString() {
        // The title filter matches against this text.
        return title;
    }
}
