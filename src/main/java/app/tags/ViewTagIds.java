/*
 * Holds one fixed integer used as a view tag key.
 */
package app.tags;

public abstract class ViewTagIds {
	
	public static final int TAG_ID;
	
	static {
	
		TAG_ID = 2131363025;
		
	}
}
