/*
 * Formats chart axis values as whole numbers by truncating toward zero, so 2.9 shows as "2" and
 * -1.5 as "-1".
 */
package app.ui;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

class IntegerAxisFormatter implements IAxisValueFormatter {
    @Override
    public String getFormattedValue(float f, AxisBase axis) {
        return String.valueOf((int)f);
    }
}
