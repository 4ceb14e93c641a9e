package app.ui;

import u1.a_2;
import w1.d_2;

/**
 * Axis labels are cut to whole numbers by truncation toward zero, so 2.9 shows as 2 and -2.9 as
 * -2.
 */
class IntegerAxisFormatter implements d_2 {
    @Override
    public String a(float f, a_2 axis) {
        return String.valueOf((int)f);
    }
}
