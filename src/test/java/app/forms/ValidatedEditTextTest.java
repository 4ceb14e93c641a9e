/*
 * Checks ValidatedEditText.validate through a subclass whose isInputValid accepts MM/YY expiry
 * dates. It also checks that the text colour shows the outcome.
 */
package app.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.cytavo.bellalert.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidatedEditTextTest {
    /** A card-expiry field: MM/YY. */
    static class ExpiryField extends ValidatedEditText {
        ExpiryField(Context context) {
            super(context, null);
        }

        @Override
        protected boolean isInputValid() {
            // The month must be 01 to 12 and the year two digits. "13/30" fails on the month,
            // while "12/30" passes.
            return getText().toString().matches("(0[1-9]|1[0-2])/[0-9]{2}");
        }
    }

    @Test
    public void expiryValidatorRefusesBadInputByItsColour() {
        Context context = RuntimeEnvironment.getApplication();
        ExpiryField field = new ExpiryField(context);
        field.setText("13/30");
        assertFalse(field.validate());
        // A failed check switches the text to the error colour from the app's resources.
        assertEquals(context.getColor(R.color.error_text), field.getCurrentTextColor());
        field.setText("12/30");
        assertTrue(field.validate());
        // A passing check sets the text back to black, so the error colour does not linger after
        // the input is corrected.
        assertEquals(Color.BLACK, field.getCurrentTextColor());
    }
}
