/*
 * Plain holder of one alert's id, title, subtitle, name and kana strings.
 */
package com.cytavo.bellalert;

class AlertData {
    public String id;
    public String title;
    public String subtitle;
    public String name;
    public String kana;
}
