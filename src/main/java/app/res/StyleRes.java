/*
 * Exposes one fixed integer style id, assigned in a static initializer.
 */
package app.res;

public abstract class StyleRes {
	
	public static final int STYLE_ID;
	
	static {
	
		STYLE_ID = 2131952733;
		
	}
}
