/*
 * Header above the release list, holding a publisher spinner, a month calendar and a label naming
 * the chosen month or day. setCategory and setType have to be called before setupCalendar and
 * updateTitle, which read both fields with equals. setupCalendar sends the calendar's date and
 * month changes to the given PublishCalendar and installs the starting decorators.
 * showHighlightedDates later swaps those decorators for a set that marks release days in red and
 * refreshes the label. setMinimumDate and setSelectedDate take yyyyMMdd strings and leave the
 * calendar unchanged when parsing fails.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;

import decorator.CalendarBaseDecorator;
import decorator.CalendarStyleDecorator;
import decorator.HighlightDatesDecorator;
import decorator.PlaceholderDecorator;
import format.DateTitleFormatter;

public class PublishCalendarViewHeaderLayout extends FrameLayout {

    Spinner publisherSpinner;
    MaterialCalendarView calendarView;
    TextView selectDateView;

    /**
     * Rebuilt from the JSON array on each showHighlightedDates call and handed to the highlight
     * decorator.
     */
    private ArrayList highlightedDates = new ArrayList<>();

    /**
     * Installed only by setupCalendar; the removeDecorators call in showHighlightedDates drops it
     * for good.
     */
    private PlaceholderDecorator decorator = new PlaceholderDecorator();

    String category;
    String type;

    public PublishCalendarViewHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Prefixes a "0" and keeps the last two characters: 7 becomes "07", and 12 becomes "012" and
     * then "12".
     */
    private String padTwoDigits(int i) {
        return ("0" + String.valueOf(i)).substring(("0" + String.valueOf(i)).length() - 2);
    }

    public void showHighlightedDates(String title, String date, ArrayList highlightedDates, JSONArray dates) {

        this.highlightedDates = new ArrayList<>();
        // Entries that do not split into exactly three parts are skipped, and entries that fail to
        // parse are dropped by the empty catch.
        for (int i = 0, l = dates.length(); i < l; i++) {
            try {
                String dateStr = dates.getString(i);
                String[] ymd = dateStr.split("-");
                if (ymd.length == 3) {
                    // One is subtracted from the month because CalendarDay.from takes a zero-based
                    // month here.
                    CalendarDay calendarDay = CalendarDay.from(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                    this.highlightedDates.add(calendarDay);
                }
            } catch (Exception ignored) {
            }
        }

        // Clearing first keeps decorators from building up across repeated calls.
        calendarView.removeDecorators();
        calendarView.addDecorators(new CalendarBaseDecorator(), new CalendarStyleDecorator(), new HighlightDatesDecorator(Color.RED, this.highlightedDates));
        calendarView.invalidateDecorators();

        updateTitle(title, date);
    }

    /**
     * title must be at least six characters, with the year in characters 0–3 and the month in 4–5,
     * or substring throws. A non-empty date must parse as an integer; "3" is shown as day "03".
     */
    public void updateTitle(String title, String date) {

        String finalTitle = "";

        // Any category other than "Comic" is labelled as a novel, and any type other than "Books"
        // gets the Kindle suffix.
        if (category.equals("Comic")) {

            if (type.equals("Books")) {
                finalTitle = "コミック";
            } else {
                finalTitle = "コミック(Kindle)";
            }
        } else {
            if (type.equals("Books")) {
                finalTitle = "ノベル";
            } else {
                finalTitle = "ノベル(Kindle)";
            }
        }

        if (date.equals("")) {
            selectDateView.setText(
                    title.substring(0, 4) + "年"
                            + title.substring(4, 6) + "月"
                            + "発売の" + finalTitle
            );
        } else {
            selectDateView.setText(
                    title.substring(0, 4) + "年"
                            + title.substring(4, 6) + "月"
                            + padTwoDigits(Integer.parseInt(date)) + "日"
                            + "発売の" + finalTitle
            );
        }
    }

    public void setupCalendar(PublishCalendar publishCalendar) {

        calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);

        // 月タイトルのフォーマット
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MMMM", Locale.getDefault());
        DateTitleFormatter customTitleFormatter = new DateTitleFormatter(sdf);
        calendarView.setTitleFormatter(customTitleFormatter);
        // publishCalendar must implement both the date-changed and month-changed listener
        // interfaces.
        calendarView.setOnDateChangedListener(publishCalendar);
        calendarView.setOnMonthChangedListener(publishCalendar);
        calendarView.addDecorators(new CalendarBaseDecorator(), new CalendarStyleDecorator(), decorator);

        selectDateView.setTextColor(getResources().getColor(R.color.baColorWhite));
        // The label and spinner share the category colour, and every category except "Comic" uses
        // the ranobe colour.
        if (category.equals("Comic")) {
            selectDateView.setBackgroundColor(getResources().getColor(R.color.baColorComic));
            publisherSpinner.setBackgroundColor(getResources().getColor(R.color.baColorComic));
        } else {
            selectDateView.setBackgroundColor(getResources().getColor(R.color.baColorRanobe));
            publisherSpinner.setBackgroundColor(getResources().getColor(R.color.baColorRanobe));
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        selectDateView = (TextView) findViewById(R.id.selectDate);
        publisherSpinner = (Spinner) findViewById(R.id.publisherSpinner);
    }

    public void setCategory(String category) {

        this.category = category;
    }

    public void setMinimumDate(String minimumDate) {

        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar tempCal = Calendar.getInstance();
        try {
            tempCal.setTime(df.parse(minimumDate));
            // The stored minimum is moved back one month from the parsed date before it is
            // committed.
            tempCal.add(Calendar.MONTH, -1);
            calendarView.state().edit().setMinimumDate(tempCal).commit();
        } catch (Exception e) {
        }
    }

    public void setSelectedDate(String selectedDate) {
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar tempCal = Calendar.getInstance();
        try {
            tempCal.setTime(df.parse(selectedDate));
            calendarView.setSelectedDate(tempCal);
        } catch (Exception e) {
        }
    }

    public void setType(String type) {
        this.type = type;
    }
}
