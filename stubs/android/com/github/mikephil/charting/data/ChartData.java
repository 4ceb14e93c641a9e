// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): the called members only.
package com.github.mikephil.charting.data;

/** The data one chart draws: a single data set here. */
public class ChartData<T extends DataSet<? extends Entry>> {
    private final T dataSet;

    /**
     * One data set; the library's holds a list.
     */
    public ChartData(T dataSet) {
        this.dataSet = dataSet;
    }

    public T getDataSet() {
        return dataSet;
    }
}
