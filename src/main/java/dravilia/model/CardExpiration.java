/*
 * Holds a card expiry month and year as the strings given, and parses them once at construction
 * into a numeric year and a zero-based month index.
 */
package dravilia.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * クレジットカードに印字された有効期限を表します。
 */
public final class CardExpiration {
  private final String month;

  private final String year;

  private final int yearNumber;

  private final int monthIndex;

  /**
   * Both arguments must be non-null and decimal text; a null fails the Kotlin parameter check, and
   * non-numeric text makes Integer.parseInt throw NumberFormatException.
   */
  public CardExpiration(String month, String year) {
        Intrinsics.checkNotNullParameter(month, "month");
        Intrinsics.checkNotNullParameter(year, "year");
        this.month = month;
        this.year = year;
        this.yearNumber = Integer.parseInt(year);
        // Shifted down by one so the month is zero-based, for example month "03" gives index 2.
        this.monthIndex = Integer.parseInt(month) - 1;
    }

  public final String getMonth() {
        return this.month;
    }
    public final int getMonthIndex() {
        return this.monthIndex;
    }
    public final String getYear() {
        return this.year;
    }

    public final int getYearNumber() {
        return this.yearNumber;
    }

  @Override
  public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CardExpiration) {
                CardExpiration otherExpiration = (CardExpiration)other;
                // Equality compares the original strings, not the parsed numbers, so month "3" and
                // month "03" are unequal even though both give monthIndex 2.
                if (Intrinsics.areEqual(this.month, otherExpiration.month) && Intrinsics.areEqual(this.year, otherExpiration.year)) {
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
        String value = this.month;
        // Combines the hashes as 31 * month hash + year hash, using the same two fields as equals
        // so that equal objects hash alike.
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.year;
        return result + (value != null ? value.hashCode() : 0);
    }

  @Override
  public String toString() {
        return "CardExpiration(month=" + this.month + ", year=" + this.year + ")";
    }
}
