package format;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.text.DateFormat;

/**
 * The calendar's month title in the given date format, e.g. "yyyy年MMMM" gives "2024年3月".
 */
public class DateTitleFormatter implements TitleFormatter {
    private final DateFormat dateFormat;

    /**
     * DateFormat is not thread-safe; one instance must not be shared across threads.
     */
    public DateTitleFormatter(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public CharSequence format(CalendarDay day) {
        // Formats the first day of the shown month, so the pattern decides what appears.
        return dateFormat.format(day.getDate());
    }
}
