package app.ui;

import c2.ViewPortHandler;

import v1.Entry;

import w1.f_2;

class DurationFormatter implements f_2 {
	@Override
	public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
		int minutes = Math.round(value);
		
		if (minutes < 60) {
			return String.valueOf(minutes);
		}
		
		// h holds the leftover minutes and t the whole hours. Examples: 125 gives "2h5m", 120
		// gives "2h", 45 gives "45".
		int h = minutes % 60;
		int t = minutes / 60;
		if (h == 0) {
			return String.valueOf(t) + "h";
		}
		return String.valueOf(t) + "h" + String.valueOf(h) + "m";
	}
}
