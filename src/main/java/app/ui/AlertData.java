package app.ui;

import model.ExcludeFilter;

public class AlertData {
    public String id = "";
    public String name = "";
    public String title = "";
    public String conditions = "";
    public ExcludeFilter exclude = new ExcludeFilter();
    public String alertTime = "";
    public String alertOnopen = "";
    public String alertTo = "";
    public String off = "";
    public String email = "";
    public String onopenEnable = "";
    public String searchIndex = "";
    public String masterId = "";
    public String premiumReg = "";
    public String errorMessage = "";
}
