/*
 * Formats a chart value, rounded to whole minutes, as a bare number below 60 and as hours with
 * optional minutes from 60 up.
 */
package app.ui;

import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.formatter.IValueFormatter;

class DurationFormatter implements IValueFormatter {
	@Override
	public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
		int minutes = Math.round(value);
		
		if (minutes < 60) {
			return String.valueOf(minutes);
		}
		
		// E.g. 125 gives h 5 and t 2, so "2h5m"; 120 gives h 0, so "2h"; 45 returned "45" above.
		int h = minutes % 60;
		int t = minutes / 60;
		if (h == 0) {
			return String.valueOf(t) + "h";
		}
		return String.valueOf(t) + "h" + String.valueOf(h) + "m";
	}
}
