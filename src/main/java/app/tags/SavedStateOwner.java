/*
 * Lifecycle owner that also exposes a saved state registry.
 */
package app.tags;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public interface SavedStateOwner extends LifecycleOwner {
	 
    SavedStateRegistry getSavedStateRegistry();
}
