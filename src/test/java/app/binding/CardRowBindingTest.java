/*
 * Inflates the card row layout through CardRowBinding and checks that its fields point at the
 * layout's views. It then checks that bind throws on a view that lacks them.
 */
package app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cytavo.bellalert.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardRowBindingTest {
    @Test
    public void bindingFindsEachViewOrNamesTheFirstMissingOne() {
        // Inflates with the app theme, so the layout resolves its attributes as it does in the
        // app.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        CardRowBinding binding = CardRowBinding.inflate(LayoutInflater.from(context), null, false);
        assertSame(binding.statusView, binding.getRoot().findViewById(R.id.rowStatus));
        // The title view's parent must be the header layout, so the binding follows the layout's
        // nesting, not only its ids.
        assertSame(binding.headerLayout, binding.titleView.getParent());
        try {
            // An empty FrameLayout has none of the ids, and the expected message names rowContent
            // as the id that bind reports.
            CardRowBinding.bind(new FrameLayout(context));
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: com.cytavo.bellalert:id/rowContent", e.getMessage());
        }
    }
}
