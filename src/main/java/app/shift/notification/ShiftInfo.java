/*
 * Immutable value holding one schedule row built by readSchedule. Equality and hashing cover all
 * seven fields, so two rows read separately with identical fields compare equal.
 */
package app.shift.notification;


/**
 * Lightweight shift data read from the Flutter SQLite database.
 */
public final class ShiftInfo {
  /**
   * Zero-padded Jalali year-month-day key, which readSchedule compares as plain text.
   */
  public final String dateKey;
  public final String title;
  public final String abbreviation;
  public final int colorInt;
  /**
   * Minutes since midnight. An endMinutes not greater than startMinutes is read by readSchedule as
   * a shift that crosses midnight.
   */
  public final int startMinutes;
  public final int endMinutes;
  public final boolean isOnCall;

  public ShiftInfo(String dateKey, String title, String abbreviation, int colorInt, int startMinutes, int endMinutes, boolean isOnCall) {
    this.dateKey = dateKey;
    this.title = title;
    this.abbreviation = abbreviation;
    this.colorInt = colorInt;
    this.startMinutes = startMinutes;
    this.endMinutes = endMinutes;
    this.isOnCall = isOnCall;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ShiftInfo)) return false;
    ShiftInfo p = (ShiftInfo) o;
    return dateKey.equals(p.dateKey) && title.equals(p.title) && abbreviation.equals(p.abbreviation) && colorInt == p.colorInt && startMinutes == p.startMinutes && endMinutes == p.endMinutes && isOnCall == p.isOnCall;
  }

  @Override
  public int hashCode() {
    int result = dateKey.hashCode() * 31;
    result = (title.hashCode() + result) * 31;
    result = (abbreviation.hashCode() + result) * 31;
    result = (result + Integer.hashCode(colorInt)) * 31;
    result = (result + Integer.hashCode(startMinutes)) * 31;
    result = (result + Integer.hashCode(endMinutes)) * 31;
    return Boolean.hashCode(isOnCall) + result;
  }

  @Override
  public String toString() {
    return "ShiftInfo(dateKey=" + dateKey + ", title=" + title + ", abbreviation=" + abbreviation + ", colorInt=" + colorInt + ", startMinutes=" + startMinutes + ", endMinutes=" + endMinutes + ", isOnCall=" + isOnCall + ")";
  }
}
