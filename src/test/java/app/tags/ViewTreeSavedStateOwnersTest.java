/*
 * Checks that setSavedStateOwner stores the owner as the view's tag under ViewTagIds.TAG_ID, and
 * that passing null removes that tag again.
 */
package app.tags;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.SavedStateRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTreeSavedStateOwnersTest {
    @Test
    public void ownerIsKeptAsTheViewsTagUntilCleared() {
        // The owner's registry and lifecycle are both null because only its identity matters here,
        // and assertSame checks that identity.
        SavedStateOwner owner = new SavedStateOwner() {
            @Override public SavedStateRegistry getSavedStateRegistry() { return null; }
            @Override public Lifecycle getLifecycle() { return null; }
        };
        View view = new View(RuntimeEnvironment.getApplication());
        ViewTreeSavedStateOwners.setSavedStateOwner(view, owner);
        assertSame(owner, view.getTag(ViewTagIds.TAG_ID));
        ViewTreeSavedStateOwners.setSavedStateOwner(view, null);
        assertNull(view.getTag(ViewTagIds.TAG_ID));
    }
}
