/*
 * Serializable author record whose toString gives the name, or "" when it is null.
 */
package app.ui;

public class Author implements java.io.Serializable {
	public String id;
	public String name;
	public String kana;
	public String genre;
	public String booksReminderId;
	public String kindleReminderId;
	
	@Override
	public String toString(){
		return name == null?"" : name;
	}
}
