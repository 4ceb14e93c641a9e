package decorator;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Keeps a place in the calendar's decorator list between rebinds; it marks no day.
 */
public class PlaceholderDecorator implements DayViewDecorator {

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // No day ever matches, so this decorator adds nothing to any day.
        return false;
    }

    @Override
    public void decorate(DayViewFacade view) {
    }
}
