/*
 * One book in a monthly release list. The strings start empty and authors starts as an empty list,
 * so no field is null until overwritten.
 */
package model;

import java.util.ArrayList;

import app.ui.Author;

public class MonthlyBookItem {
    public String key = "";
    public String title = "";
    public String imageUrl = "";
    public String asin = "";
    public String releaseDate = "";
    public String publisher = "";
    public ArrayList<Author> authors = new ArrayList<Author>();
    public String authorText = "";
    public String price = "";
    public String premium = "";
    public String ownership = "";
    public String purchaseStatus = "";
    public String amazonUrl = "";
    public String rakutenUrl = "";

    /**
     * Any other use of toString, such as string concatenation or logging, also yields only the
     * publisher.
     */
    @Override
    public String toString() {
        // The publisher filter compares against this text.
        return publisher;
    }
}
