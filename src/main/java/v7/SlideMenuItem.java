/*
 * One drawer menu entry; its key, kind and title are all set by the single constructor.
 */
package v7;

public class SlideMenuItem {
    public String key;
    public String kind;
    public String title;

    public SlideMenuItem(String key, String kind, String title) {
        this.key = key;
        this.kind = kind;
        this.title = title;
    }
}
