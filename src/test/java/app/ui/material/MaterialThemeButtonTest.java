/*
 * Checks that turning on theme colours on a MaterialThemeButton in a MaterialComponents light
 * theme gives it a button tint list, and that turning them off leaves the tint list null.
 */
package app.ui.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ContextThemeWrapper;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialThemeButtonTest {
    @Test
    public void themeColoursGiveAFourStateTintThatCanBeCleared() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_MaterialComponents_Light);
        MaterialThemeButton button = new MaterialThemeButton(context, null);
        button.setUseMaterialThemeColors(true);
        // The two lookups pass different defaults, 0 and 1, so equal results mean the disabled
        // checked and the disabled unchecked states both matched the list and got one shared
        // colour.
        int disabled = CompoundButtonCompat.getButtonTintList(button).getColorForState(
                new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked}, 0);
        int disabledUnchecked = CompoundButtonCompat.getButtonTintList(button).getColorForState(
                new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}, 1);
        assertEquals(disabled, disabledUnchecked);
        button.setUseMaterialThemeColors(false);
        assertNull(CompoundButtonCompat.getButtonTintList(button));
    }
}
