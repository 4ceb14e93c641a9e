/*
 * Wraps a value that can be taken only once: the first consume returns the content, and every
 * later call returns null.
 */
package app.support;

import kotlin.jvm.internal.Intrinsics;

public final class OneOffValue {
    private boolean consumed;
    private final Object content;

    public final Object consume() {
        Object value;
        // A null content and an already consumed value both give null, so callers cannot tell them
        // apart.
        if (this.consumed) {
            value = null;
        } else {
            this.consumed = true;
            value = this.content;
        }
        return value;
    }

    /**
     * Equality and hashing use only the content, so a consumed wrapper and an unconsumed wrapper
     * with equal content compare equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof OneOffValue) {
                OneOffValue otherValue = (OneOffValue)other;
                if (Intrinsics.areEqual(this.content, otherValue.content)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        return this.content != null ? this.content.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "OneOffValue(consumed=" + this.consumed + ", content=" + this.content + ')';
    }

    public OneOffValue(Object content) {
        this.content = content;
    }
}
