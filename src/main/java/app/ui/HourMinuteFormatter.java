package app.ui;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

class HourMinuteFormatter implements IAxisValueFormatter {
    // Values under an hour stay plain minutes; larger ones read as hours and minutes
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Rounds to the nearest minute first, so 59.6 becomes 60 and shows as 1h.
        int n = Math.round(value);
        if(n < 60) {
            return String.valueOf(n);
        } else {
            // For example 135 gives 2h15m, and 120 gives 2h.
            int m = n % 60;
            int h = n / 60;
            if(m == 0) {
                return String.valueOf(h) + "h";
            }
           return String.valueOf(h) + "h" + String.valueOf(m) + "m";
        }
    }
}
