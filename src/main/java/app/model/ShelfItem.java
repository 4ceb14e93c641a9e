package app.model;

public class ShelfItem {
    public String asin;
    public String title;
    public String imageUrl;
    public String reviewPublished;
    public String newComment;
}
