// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): the called members only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * A plain chart view: it takes one data set and draws it over the whole view, with the x labels
 * along the bottom and the right axis labels at the side. Subclasses draw the points.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    protected T data;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        setMinimumHeight(200);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The library draws its no-data text here; this stub draws nothing.
        if (data == null || data.getDataSet().getValues().isEmpty()) return;
        DataSet<? extends Entry> set = data.getDataSet();
        float labelSize = 24f;
        float left = 8f, top = 8f;
        float right = getWidth() - (axisRight.isEnabled() ? 80f : 8f);
        float bottom = getHeight() - (xAxis.isEnabled() ? labelSize * 2 : 8f);
        float max = 0f;
        float min = Float.MAX_VALUE;
        for (Entry e : set.getValues()) {
            max = Math.max(max, e.getY());
            min = Math.min(min, e.getY());
        }
        if (max <= min) max = min + 1f;
        int n = set.getValues().size();
        paint.setTextSize(labelSize);
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i < n; i++) {
            float x = left + (right - left) * (n == 1 ? 0.5f : i / (float) (n - 1));
            if (xAxis.isEnabled()) canvas.drawText(xAxis.getFormattedLabel(i), x, getHeight() - labelSize / 2, paint);
        }
        // Only right-axis labels appear; the library also draws the left axis and description.
        if (axisRight.isEnabled()) {
            canvas.drawText(axisRight.getFormattedLabel(max), right + 4f, top + labelSize, paint);
            canvas.drawText(axisRight.getFormattedLabel(min), right + 4f, bottom, paint);
        }
        drawValues(canvas, left, top, right, bottom, min, max);
    }

    /** Draws the data set's points inside the given box, with min at its bottom and max at its top. */
    protected abstract void drawValues(Canvas canvas, float left, float top, float right, float bottom, float min, float max);

    protected float xOf(int i, int n, float left, float right) {
        return left + (right - left) * (n == 1 ? 0.5f : i / (float) (n - 1));
    }

    protected float yOf(float value, float top, float bottom, float min, float max) {
        return bottom - (bottom - top) * (value - min) / (max - min);
    }
}
