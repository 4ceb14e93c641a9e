/*
 * A MaterialCalendarView day decorator that paints the numbers of one weekday in one colour. The
 * public constructor picks Sunday in red, and subclasses pass another weekday and colour through
 * the protected constructor.
 */
package decorator;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

/**
 * The calendar's base colouring: Sundays in red. Subclasses colour another day of the week.
 */
public class CalendarBaseDecorator implements DayViewDecorator {
    private final int dayOfWeek;
    private final int color;

    public CalendarBaseDecorator() {
        this(Calendar.SUNDAY, Color.RED);
    }

    protected CalendarBaseDecorator(int dayOfWeek, int color) {
        this.dayOfWeek = dayOfWeek;
        this.color = color;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Compares against the Calendar.DAY_OF_WEEK field, so dayOfWeek must be a Calendar
        // constant such as Calendar.SUNDAY (1), not a 0-based index.
        return day.getCalendar().get(Calendar.DAY_OF_WEEK) == dayOfWeek;
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Called only for days where shouldDecorate returned true; it adds a text-colour span to
        // them.
        view.addSpan(new ForegroundColorSpan(color));
    }
}
