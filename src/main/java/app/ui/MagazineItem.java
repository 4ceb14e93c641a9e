/*
 * Plain holder for one magazine row; every field is public and starts as null.
 */
package app.ui;

public class MagazineItem {
    public String id;
    public String title;
    public String kana;
    public String sortKey;

    public MagazineItem(){
    }
}
