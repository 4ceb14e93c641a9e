package app.ui;

import android.util.Log;

import java.util.ArrayList;

class PointAxisLabels implements w1.d_2 {

    private ArrayList labels;
    public PointAxisLabels(ArrayList labels){
        this.labels = labels;
    }

    @Override
    public String a(float value, u1.a_2 axis) {
        Log.d("point", String.valueOf(value));
        // The axis value is rounded to an index and capped at 5, so labels must hold at least 6
        // entries and the value must not be negative.
        int index = Math.round(value);
        if(index > 5){
            index = 5;
        }
        return (String)this.labels.get(index);
    }
}
