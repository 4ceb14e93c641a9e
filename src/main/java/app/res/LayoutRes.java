/*
 * Exposes one fixed integer layout id, assigned in a static initializer.
 */
package app.res;

public abstract class LayoutRes {
	
	public static final int LAYOUT_ID;
	
	static {
		
		LAYOUT_ID = 2130968885;
		
	}
}
