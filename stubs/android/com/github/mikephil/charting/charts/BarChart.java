// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): the called members only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Draws the data set as one bar per entry, with its value above it. */
public class BarChart extends Chart<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    @Override
    protected void drawValues(Canvas canvas, float left, float top, float right, float bottom, float min, float max) {
        BarDataSet set = data.getDataSet();
        int n = set.getValues().size();
        // Bars span two thirds of a slot; the library's default is 0.85.
        float half = (right - left) / (n * 3f);
        for (int i = 0; i < n; i++) {
            BarEntry e = set.getValues().get(i);
            float x = xOf(i, n, left + half, right - half);
            float y = yOf(e.getY(), top, bottom, Math.min(0f, min), max);
            paint.setColor(set.getColor());
            canvas.drawRect(x - half, y, x + half, bottom, paint);
            canvas.drawText(set.getValueText(i), x - half, y - 4f, paint);
        }
    }
}
