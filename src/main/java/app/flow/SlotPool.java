/*
 * Manages a growable array of shared-flow slots, guarded by the pool's own monitor. allocate hands
 * out a free slot, creating slots lazily and doubling the array when every slot is taken. free
 * returns a slot and resumes any continuations the slot reports. Subclasses supply the slot and
 * array factories, and allocatedCount and nextIndex are kept consistent under the lock.
 */
package app.flow;

import kotlin.Result;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.Arrays;

import kotlinx.coroutines.flow.internal.AbstractSharedFlowSlot;

import kotlin.jvm.internal.Intrinsics;

public abstract class SlotPool {
    private AbstractSharedFlowSlot[] slots;
    private int allocatedCount;
    private int nextIndex;

    protected final AbstractSharedFlowSlot allocate() {
        AbstractSharedFlowSlot[] slots;
        AbstractSharedFlowSlot slot;

        synchronized(this) {
            slots = this.slots;
            if (slots == null) {
                // The first allocation creates an array of capacity 2.
                slots = this.newSlotArray(2);
                this.slots = slots;
            } else if (this.allocatedCount >= slots.length) {
                Object[] copyOf = Arrays.copyOf(slots, slots.length * 2);
                Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(this, newSize)");
                slots = (AbstractSharedFlowSlot[])((AbstractSharedFlowSlot[])copyOf);
                this.slots = (AbstractSharedFlowSlot[])copyOf;
            }

            // The scan starts where the last successful allocation stopped and wraps to 0 at the
            // end of the array.
            int index = this.nextIndex;

            while(true) {
                slot = slots[index];
                if (slot == null) {
                    slot = this.newSlot();
                    slots[index] = slot;
                }

                ++index;
                if (index >= slots.length) {
                    index = 0;
                }

                // allocateLocked can refuse a slot that is already in use, in which case the loop
                // moves on to the next index.
                if (slot.allocateLocked(this)) {
                    // The index just past the chosen slot is stored, so the next search starts
                    // after it.
                    this.nextIndex = index;
                    ++this.allocatedCount;
                    return slot;
                }
            }
        }
    }

    protected abstract AbstractSharedFlowSlot newSlot();

    protected abstract AbstractSharedFlowSlot[] newSlotArray(int size);

    protected final void free(AbstractSharedFlowSlot slot) {
        Continuation[] toResume;
        int i = 0;

        synchronized(this) {
            --this.allocatedCount;
            if (this.allocatedCount == 0) {
                // When the pool becomes empty, searching restarts from the front.
                this.nextIndex = 0;
            }

            toResume = slot.freeLocked(this);
        }

        // Continuations are resumed after the synchronized block, so resumed code never runs while
        // holding the pool's monitor. Null entries are skipped.
        for (int size = toResume.length; i < size; ++i) {
            Continuation continuation = toResume[i];
            if (continuation != null) {
                Result.Companion companion = Result.Companion;
                continuation.resumeWith(Unit.INSTANCE);
            }
        }
    }

    /**
     * This returns the live array, which is null until the first allocate.
     */
    protected final AbstractSharedFlowSlot[] getSlots() {
        return this.slots;
    }
}
