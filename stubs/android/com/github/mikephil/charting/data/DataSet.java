// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): the called members only.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/** A labelled list of entries with a colour and a formatter for the value drawn at each point. */
public class DataSet<T extends Entry> {
    protected final List<T> values;
    protected final String label;
    protected int color = 0xFF8CEAFF;
    protected IValueFormatter valueFormatter;

    public DataSet(List<T> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public List<T> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    /** The text drawn beside an entry. */
    public String getValueText(int index) {
        T e = values.get(index);
        // The library passes the real set index and viewport handler.
        if (valueFormatter != null) return valueFormatter.getFormattedValue(e.getY(), e, 0, null);
        return String.valueOf(e.getY());
    }
}
