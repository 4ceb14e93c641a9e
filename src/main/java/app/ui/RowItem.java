/*
 * Row holder with a label and a kind; adapters check kind for "nodata".
 */
package app.ui;

public class RowItem {
	public String label;
	public String kind;
}
