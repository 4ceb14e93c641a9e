/*
 * Turns a chart x value into a label by rounding it to a list index capped at 5; for example, 2.6
 * picks labels[3] and 7.0 picks labels[5].
 */
package app.ui;

import android.util.Log;

import java.util.ArrayList;

class PointAxisLabels implements com.github.mikephil.charting.formatter.IAxisValueFormatter {

    private ArrayList labels;
    public PointAxisLabels(ArrayList labels){
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
        Log.d("point", String.valueOf(value));
        int index = Math.round(value);
        if(index > 5){
            index = 5;
        }
        return (String)this.labels.get(index);
    }
}
