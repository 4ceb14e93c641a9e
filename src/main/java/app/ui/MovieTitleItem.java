package app.ui;

public class MovieTitleItem {
    public String id = "";
    public String title = "";
    public String subtitle = "";
    public String director = "";
    public String actor = "";
    public String openDate = "";
    public String saleDate = "";
    public String rentalDate = "";
    public String openEnable = "";
    public String status = "";
    public String addEnable = "";
    public String reminderId = "";
    public String imageUrl = "";

    @Override
    public String toString() {
        // The title filter matches against this text.
        return title;
    }
}
