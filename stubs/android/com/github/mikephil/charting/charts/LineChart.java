// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): the called members only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Draws the data set as a line through its points, each point a circle with its value beside it. */
public class LineChart extends Chart<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    @Override
    protected void drawValues(Canvas canvas, float left, float top, float right, float bottom, float min, float max) {
        LineDataSet set = data.getDataSet();
        int n = set.getValues().size();
        float px = 0, py = 0;
        for (int i = 0; i < n; i++) {
            Entry e = set.getValues().get(i);
            float x = xOf(i, n, left, right);
            float y = yOf(e.getY(), top, bottom, min, max);
            paint.setStrokeWidth(set.getLineWidth());
            paint.setColor(set.getColor());
            if (i > 0) canvas.drawLine(px, py, x, y, paint);
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, 6f, paint);
            canvas.drawText(set.getValueText(i), x, y - 10f, paint);
            px = x;
            py = y;
        }
    }
}
