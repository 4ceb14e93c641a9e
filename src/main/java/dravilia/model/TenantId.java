/*
 * Wraps a string id as a value type: two instances are equal exactly when their ids are equal, and
 * the hash code is the id's hash.
 */
package dravilia.model;

import kotlin.jvm.internal.Intrinsics;

public final class TenantId {
  private final String id;
  public TenantId(String id) {
        // Rejects null up front, so id is never null after construction and hashCode never takes
        // its zero branch.
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
    }
    public final String getId() {
        return this.id;
    }

  @Override
  public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof TenantId) {
                TenantId otherTenant = (TenantId)other;
                if (Intrinsics.areEqual(this.id, otherTenant.id)) {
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
        String value = this.id;
        return value != null ? value.hashCode() : 0;
    }
    @Override
    public String toString() {
        return "TenantId(id=" + this.id + ")";
    }
}
