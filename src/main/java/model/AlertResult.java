/*
 * Apart from exclude, every value is a string with no default, including flags and numbers such as
 * remindDays. Any field the loader does not set stays null.
 */
package model;

/**
 * The app user as /appapi_user/get_by_appuid/ answers it, filled by UserLoader.
 */
public class AlertResult {
    public String id;
    public String email;
    /**
     * Final and created with the object, so it is never null. Its flags are set on this instance
     * rather than by replacing the reference.
     */
    public final ExcludeFilter exclude = new ExcludeFilter();
    public String alertOnData;
    public String alertOnSale;
    public String alertOnOpen;
    public String noticeTo;
    public String nickname;
    public String gender;
    public String birthYear;
    public String monthlyReport;
    public String monthlyReportDate;
    public String buyAuto;
    public String notifyPurchased;
    public String isPremium;
    public String remindOnOff;
    public String remindDays;
    public String remindBeforeAfter;
    public String remindTime;
    public String remindMinute;
    public String booksReminderId;
    public String kindleReminderId;
    public String movieReminderId;
}
