/*
 * Calendar-sync settings held as strings with no defaults; unset fields are null.
 */
package model;

public class CalendarSettings {
    public String status;
    public String throughout;
    public String start;
    public String end;
    public String calendarId;
    public String calendarName;
    public String webAccount;
}
