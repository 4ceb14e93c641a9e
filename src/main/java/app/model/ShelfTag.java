package app.model;

public class ShelfTag {
    public String id;
    public String tag;
}
