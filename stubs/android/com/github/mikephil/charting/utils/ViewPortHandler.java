// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served): the called members only.
package com.github.mikephil.charting.utils;

/** The drawing area of a chart; the stand-in charts draw over their whole view. */
public class ViewPortHandler {
}
