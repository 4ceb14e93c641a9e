package decorator;

import android.graphics.Color;

import java.util.Calendar;

/**
 * The calendar's weekend style beside the base colouring: Saturdays in blue.
 */
public class CalendarStyleDecorator extends CalendarBaseDecorator {

    public CalendarStyleDecorator() {
        // Keeps the base class's match and span, but for Saturdays.
        super(Calendar.SATURDAY, Color.BLUE);
    }
}
