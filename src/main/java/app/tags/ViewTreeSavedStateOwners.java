/*
 * Attaches a saved state owner to a view by storing it as the view's tag under ViewTagIds.TAG_ID.
 * Passing null stores null under that key.
 */
package app.tags;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewTreeSavedStateOwners {
	 
    public static final void setSavedStateOwner(View $this$setSavedStateOwner, SavedStateOwner savedStateOwner) {
        Intrinsics.checkNotNullParameter($this$setSavedStateOwner, "<this>");
        $this$setSavedStateOwner.setTag(ViewTagIds.TAG_ID, savedStateOwner);
    }
}
