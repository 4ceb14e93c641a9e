/*
 * Plain id and title pair for one label row, also used empty as the spacer entry.
 */
package app.ui;

public class LabelItem {
    public String id;
    public String title;
}
