/*
 * Finds the app's schedule database among several candidate paths, reads the enabled shifts dated
 * from yesterday to ninety days ahead, and reduces them to the shift running now, the next shift
 * to start, and two epoch-millisecond times derived from them. Dates are handled as Jalali keys of
 * the form year-month-day, zero-padded so that string comparison follows date order.
 * gregorianToJalali and jalaliToGregorian translate those keys to and from Calendar, which
 * supplies today's key and does the day arithmetic. Every failure path (no file, a read error or
 * no rows) yields a result whose four values are all null.
 */
package app.shift.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;



import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import kotlin.text.StringsKt;
import kotlin.io.CloseableKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;


public abstract class ShiftScheduleReader {
  public static final String[] weekdayNames;

  public ShiftScheduleReader() {
  }

  public static final CurrentNextShiftResult readSchedule(Context context) {
    context.getClass();
    File parentDir = context.getFilesDir().getParentFile();
    // The candidates are checked in this order, and the loop takes the first that exists, is a
    // regular file and is non-empty. An empty file at an earlier path therefore does not hide a
    // real database later in the list.
    Iterator candidates = ArraysKt.asList(new File[]{context.getDatabasePath("shift_plus2.db"), new File(context.getFilesDir(), "shift_plus2.db"), new File((parentDir != null ? parentDir : context.getFilesDir()), "app_flutter/shift_plus2.db"), new File(context.getDataDir(), "app_flutter/shift_plus2.db")}).iterator();
    File dbFile;
    while (true) {
      if (!candidates.hasNext()) {
        dbFile = null;
        break;
      }
      File candidate = (File) candidates.next();
      if (candidate.exists() && candidate.isFile() && candidate.length() > 0) {
        dbFile = candidate;
        break;
      }
    }
    if (dbFile == null) {
      return new CurrentNextShiftResult(null, null, null, null);
    }
    Calendar calendar = Calendar.getInstance();
    calendar.getClass();
    final String todayDateKey = ShiftScheduleReader.formatDateKey(calendar);
    String yesterdayDateKey = ShiftScheduleReader.addDaysToDateKey(todayDateKey, -1);
    // Minutes since local midnight from HOUR_OF_DAY and MINUTE, on the same scale as the parsed
    // shift times; for example, 14:05 gives 845.
    int nowMinutes = (calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE);
    java.util.ArrayList shifts = new java.util.ArrayList();
    SQLiteDatabase db = null;
    try {
      // Flag 1 opens the file read-only. The finally block closes the database on every path,
      // including the early return from the catch.
      db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, 1);
      String sql = "SELECT ds.day_date, s.id, s.title, s.abbreviation, s.color,\n       s.start_time, s.end_time, ds.is_on_call, ds.selected_tag\nFROM day_shifts ds\nJOIN shifts s ON s.id = ds.shift_id\nWHERE ds.day_date >= ? AND ds.day_date <= ?\n  AND s.is_enable = 1\nORDER BY ds.day_date ASC";
      // The window starts at yesterday so that an overnight shift begun yesterday can still be
      // current. The range test compares keys as strings, which orders them correctly only because
      // every part is zero-padded.
      Cursor cursor = db.rawQuery(sql, new String[]{yesterdayDateKey, ShiftScheduleReader.addDaysToDateKey(todayDateKey, 90)});
      cursor.getClass();
      try {
        int dayDateIndex = cursor.getColumnIndexOrThrow("day_date");
        int titleIndex = cursor.getColumnIndexOrThrow("title");
        int abbreviationIndex = cursor.getColumnIndexOrThrow("abbreviation");
        int colorIndex = cursor.getColumnIndexOrThrow("color");
        int startTimeIndex = cursor.getColumnIndexOrThrow("start_time");
        int endTimeIndex = cursor.getColumnIndexOrThrow("end_time");
        int onCallIndex = cursor.getColumnIndexOrThrow("is_on_call");
        int selectedTagIndex = cursor.getColumnIndexOrThrow("selected_tag");
        while (cursor.moveToNext()) {
          int colorInt;
          // A row whose start or end time does not parse is skipped rather than aborting the whole
          // read.
          Integer parsedStart = ShiftScheduleReader.parseTimeMinutes(cursor.getString(startTimeIndex));
          if (parsedStart != null) {
            int startMins = parsedStart;
            Integer parsedEnd = ShiftScheduleReader.parseTimeMinutes(cursor.getString(endTimeIndex));
            if (parsedEnd != null) {
              int endMins = parsedEnd;
              String selectedTag = cursor.getString(selectedTagIndex);
              // A non-empty selected_tag replaces the shift's title as the title stored in
              // ShiftInfo.
              if (selectedTag == null || selectedTag.length() == 0) {
                selectedTag = cursor.getString(titleIndex);
              }
              String dateKey = cursor.getString(dayDateIndex);
              // These getClass calls throw on a null column value. The throw reaches the outer
              // catch, so the whole read returns the all-null result.
              dateKey.getClass();
              String title = selectedTag;
              title.getClass();
              String abbreviation = cursor.getString(abbreviationIndex);
              abbreviation.getClass();
              String colorHex = cursor.getString(colorIndex);
              colorHex.getClass();
              try {
                // A stored colour may lack the leading '#', which is added before parsing; any
                // value that still fails falls back to one fixed colour.
                colorInt = colorHex.startsWith("#") ? Color.parseColor(colorHex) : Color.parseColor("#".concat(colorHex));
              } catch (Exception e) {
                colorInt = Color.parseColor("#FF2563EB");
              }
              shifts.add(new ShiftInfo(dateKey, title, abbreviation, colorInt, startMins, endMins, cursor.getInt(onCallIndex) != 0));
            }
          }
        }
      } catch (Throwable t) {
        // Close the cursor, keeping the original failure as the primary exception
        CloseableKt.closeFinally(cursor, t);
        throw t;
      }
      cursor.close();
    } catch (Exception e) {
      Log.e("ShiftScheduleReader", "Failed to read schedule DB: " + e.getMessage());
      return new CurrentNextShiftResult(null, null, null, null);
    } finally {
      if (db != null) {
        db.close();
      }
    }
    if (shifts.isEmpty()) {
      return new CurrentNextShiftResult(null, null, null, null);
    }
    ShiftInfo shiftInfo = null;
    Iterator<Object> currentIterator = shifts.iterator();
    while (true) {
      if (!currentIterator.hasNext()) {
        break;
      } else {
        Object row = currentIterator.next();
        ShiftInfo shift = (ShiftInfo) row;
        // Only today's and yesterday's rows can be current. Yesterday's times are shifted by -1440
        // onto today's minute scale, and an end not after the start marks a shift crossing
        // midnight. Example: yesterday 22:00 to 06:00 gives start 1320-1440 = -120 and end
        // 360-1440 = -1080, raised to 360, so at 03:00 (180) that shift is current.
        if (shift.dateKey.equals(todayDateKey) || shift.dateKey.equals(yesterdayDateKey)) {
          int offset = shift.dateKey.equals(yesterdayDateKey) ? -1440 : 0;
          int startAbs = shift.startMinutes + offset;
          int endAbs = shift.endMinutes + offset;
          if (endAbs <= startAbs) {
            endAbs += 1440;
          }
          // A matching row for today always replaces the pick, while yesterday's row is taken only
          // when nothing is picked yet. So today's shift wins when both cover now, and among
          // today's matches the last in row order is kept.
          if (startAbs <= nowMinutes && nowMinutes < endAbs && (shiftInfo == null || shift.dateKey.equals(todayDateKey))) {
            shiftInfo = (ShiftInfo) row;
          }
        }
      }
    }
    ShiftInfo currentShift = shiftInfo;
    ArrayList laterToday = new java.util.ArrayList();
    Iterator<Object> laterTodayScan = shifts.iterator();
    while (true) {
      boolean isLaterToday = true;
      if (!laterTodayScan.hasNext()) {
        break;
      }
      Object laterTodayRow = laterTodayScan.next();
      ShiftInfo laterShift = (ShiftInfo) laterTodayRow;
      // Next-shift candidates are today's shifts that start strictly after now, so a shift
      // starting exactly now is not one.
      if (!laterShift.dateKey.equals(todayDateKey) || laterShift.startMinutes <= nowMinutes) {
        isLaterToday = false;
      }
      if (isLaterToday) {
        laterToday.add(laterTodayRow);
      }
    }
    Iterator laterTodayIterator = laterToday.iterator();
    // Picks the minimum start time; on ties the earlier row stays, because only a strictly smaller
    // start replaces it.
    Object earliest = laterTodayIterator.hasNext() ? laterTodayIterator.next() : null;
    if (laterTodayIterator.hasNext()) {
      Object earliestSoFar = earliest;
      int earliestStart = ((ShiftInfo) earliestSoFar).startMinutes;
      do {
        Object other = laterTodayIterator.next();
        int otherStart = ((ShiftInfo) other).startMinutes;
        if (earliestStart > otherStart) {
          earliestSoFar = other;
          earliestStart = otherStart;
        }
      } while (laterTodayIterator.hasNext());
      earliest = earliestSoFar;
    }
    ShiftInfo candidateNext = (ShiftInfo) earliest;
    // With nothing left today, later-dated shifts are grouped by date. byDate keeps insertion
    // order, which follows the ascending ORDER BY. The key chosen from it serves as the date to
    // search, and a null key means no later shift exists.
    if (candidateNext == null) {
      ArrayList futureShifts = new java.util.ArrayList();
      for (Object futureRow : shifts) {
        if (((ShiftInfo) futureRow).dateKey.compareTo(todayDateKey) > 0) {
          futureShifts.add(futureRow);
        }
      }
      LinkedHashMap byDate = new LinkedHashMap();
      Iterator futureIterator = futureShifts.iterator();
      while (futureIterator.hasNext()) {
        Object futureRow = futureIterator.next();
        ShiftInfo futureShift = (ShiftInfo) futureRow;
        String futureDateKey = futureShift.dateKey;
        Object dateGroup = byDate.get(futureDateKey);
        if (dateGroup == null) {
          dateGroup = new java.util.ArrayList();
          byDate.put(futureDateKey, dateGroup);
        }
        ((List) dateGroup).add(futureRow);
      }
      String earliestFutureDate = (String) CollectionsKt.minOrNull((Iterable<String>) byDate.keySet());
      if (earliestFutureDate != null) {
        Iterable iterable = (Iterable) byDate.get(earliestFutureDate);
        iterable.getClass();
        Iterator dayIterator = iterable.iterator();
        Object earliestOfDay = dayIterator.hasNext() ? dayIterator.next() : null;
        if (dayIterator.hasNext()) {
          Object earliestSoFar = earliestOfDay;
          int earliestStart = ((ShiftInfo) earliestSoFar).startMinutes;
          do {
            Object other = dayIterator.next();
            int otherStart = ((ShiftInfo) other).startMinutes;
            if (earliestStart > otherStart) {
              earliestSoFar = other;
              earliestStart = otherStart;
            }
          } while (dayIterator.hasNext());
          earliestOfDay = earliestSoFar;
        }
        candidateNext = (ShiftInfo) earliestOfDay;
      } else {
        candidateNext = null;
      }
    }
    ShiftInfo nextShift = candidateNext;
    Long nextAlarmAt = null;
    if (nextShift != null) {
      String nextDateKey = nextShift.dateKey;
      List parts = StringsKt.split(nextDateKey, new String[]{"-"}, false, 0);
      // A key that does not split into three parts makes the alarm the current time. Otherwise the
      // Jalali key becomes a Gregorian date at the shift's start; for example, start 450 gives
      // 07:30.
      if (parts.size() != 3) {
        nextAlarmAt = Long.valueOf(calendar.getTimeInMillis());
      } else {
        int[] gregorian = ShiftScheduleReader.jalaliToGregorian(Integer.parseInt((String) parts.get(0)), Integer.parseInt((String) parts.get(1)), Integer.parseInt((String) parts.get(2)));
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(gregorian[0], gregorian[1] - 1, gregorian[2], nextShift.startMinutes / 60, nextShift.startMinutes % 60);
        // If that moment has already passed and the key is today's, the alarm moves one day ahead.
        if (cal.getTimeInMillis() <= calendar.getTimeInMillis() && nextDateKey.equals(ShiftScheduleReader.formatDateKey(calendar))) {
          cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        nextAlarmAt = Long.valueOf(cal.getTimeInMillis());
      }
    }
    Long currentShiftEndAt = null;
    if (currentShift != null) {
      // The end is recomputed on the same minute scale as the current-shift test and set on
      // today's calendar date. Values of 1440 or more rely on Calendar's default leniency: today's
      // 22:00 to 06:00 gives 1800, set as hour 30, which rolls over to 06:00 tomorrow.
      int endOffset = currentShift.dateKey.equals(yesterdayDateKey) ? -1440 : 0;
      int endAbsolute = currentShift.endMinutes + endOffset;
      if (endAbsolute <= currentShift.startMinutes + endOffset) {
        endAbsolute += 1440;
      }
      Calendar endCalendar = Calendar.getInstance();
      endCalendar.clear();
      endCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), endAbsolute / 60, endAbsolute % 60);
      currentShiftEndAt = Long.valueOf(endCalendar.getTimeInMillis());
    }
    return new CurrentNextShiftResult(currentShift, nextShift, nextAlarmAt, currentShiftEndAt);
  }

  /**
   * Replaces each digit '0' to '9' with the character at code point 1776 plus that digit, and '.'
   * with code point 1643. Other characters, such as a minus sign, pass through unchanged.
   */
  public static final String toPersianDigits(int number) {
    String numberStr = String.valueOf(number);
    numberStr.getClass();
    StringBuilder sb = new StringBuilder(numberStr.length());
    for (int i = 0; i < numberStr.length(); i++) {
      char charAt = numberStr.charAt(i);
      switch (charAt) {
        case '.':
          charAt = 1643;
          break;
        case '0':
          charAt = 1776;
          break;
        case '1':
          charAt = 1777;
          break;
        case '2':
          charAt = 1778;
          break;
        case '3':
          charAt = 1779;
          break;
        case '4':
          charAt = 1780;
          break;
        case '5':
          charAt = 1781;
          break;
        case '6':
          charAt = 1782;
          break;
        case '7':
          charAt = 1783;
          break;
        case '8':
          charAt = 1784;
          break;
        case '9':
          charAt = 1785;
          break;
      }
      sb.append(charAt);
    }
    return sb.toString();
  }

  /**
   * Splits a minute count into hours and the remaining minutes before joining them with ':'; for
   * example, 125 gives 2 and 5. Negative input gives negative parts because Java division
   * truncates toward zero.
   */
  public static final String formatMinutes(int totalMinutes) {
    return StringsKt.padStart(String.valueOf(totalMinutes / 60), 2, '0') + ":" + StringsKt.padStart(String.valueOf(totalMinutes % 60), 2, '0');
  }

  /**
   * Converts a Gregorian date with month 1 to 12 into Jalali year, month and day. gdm holds the
   * days before each month of a common year, and gy2 counts the current year's leap day only once
   * the month is past February. Of the day offset left within the Jalali year, the first 186 days
   * form six 31-day months and the rest form 30-day months; for example, offset 200 gives month
   * (200-186)/30+7 = 7 and day 14+1 = 15.
   */
  public static final int[] gregorianToJalali(int gy, int m, int d) {
    int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
    int gy2 = m > 2 ? gy + 1 : gy;
    int days = gy * 365 + 355666 + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + d + gdm[m - 1];
    int jy = days / 12053 * 33 - 1595;
    days %= 12053;
    jy += days / 1461 * 4;
    days %= 1461;
    if (days > 365) {
      days--;
      jy += days / 365;
      days %= 365;
    }
    int jm;
    int jd;
    if (days < 186) {
      jm = days / 31 + 1;
      jd = days % 31;
    } else {
      jm = (days - 186) / 30 + 7;
      jd = (days - 186) % 30;
    }
    return new int[]{jy, jm, jd + 1};
  }

  /**
   * Turns the Jalali date into a day count, then removes blocks that add 400, 100 and 4 years to
   * reach the Gregorian year. It then walks sal_a, whose February has 29 days in a leap year,
   * subtracting month lengths; for example, a remaining day 40 gives month 2, day 9. gm stays 0
   * only if gd outruns all twelve months, and it is then reported as 12.
   */
  public static final int[] jalaliToGregorian(int jy, int jm, int jd) {
    int jy2 = jy + 1595;
    int days = jy2 / 33 * 8 + (jy2 * 365 - 355668) + (jy2 % 33 + 3) / 4 + jd + (jm < 7 ? (jm - 1) * 31 : ((jm - 7) * 30) + 186);
    int gy = days / 146097 * 400;
    days %= 146097;
    if (days > 36524) {
      days--;
      gy += days / 36524 * 100;
      days %= 36524;
      if (days >= 365) {
        days++;
      }
    }
    gy += days / 1461 * 4;
    days %= 1461;
    if (days > 365) {
      days--;
      gy += days / 365;
      days %= 365;
    }
    int[] sal_a = {0, 31, (gy % 4 != 0 || gy % 100 == 0) && gy % 400 != 0 ? 28 : 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    int gm = 0;
    int gd = days + 1;
    int month = 1;
    while (true) {
      if (month >= 13) {
        break;
      }
      if (gd <= sal_a[month]) {
        gm = month;
        break;
      }
      gd -= sal_a[month];
      month++;
    }
    return new int[]{gy, gm == 0 ? 12 : gm, gd};
  }

  /**
   * Returns year, month and day, or null when the key does not have three parts or any part yields
   * null.
   */
  public static final int[] parseDateKey(String dateKey) {
    List parts = StringsKt.split(dateKey, new String[]{"-"}, false, 0);
    if (parts.size() == 3) {
      Integer jy = StringsKt.toIntOrNull((String) parts.get(0));
      if (jy != null) {
        int year = jy.intValue();
        Integer jm = StringsKt.toIntOrNull((String) parts.get(1));
        if (jm != null) {
          int month = jm.intValue();
          Integer jd = StringsKt.toIntOrNull((String) parts.get(2));
          if (jd != null) {
            return new int[]{year, month, jd.intValue()};
          }
        }
      }
    }
    return null;
  }

  /**
   * Turns an hours:minutes string into minutes since midnight; for example, parts 7 and 30 give
   * 450. Null input, a part count other than two, or a part that yields null all return null, and
   * readSchedule then skips the row. The values are not range-checked, so 25:00 gives 1500.
   */
  public static final Integer parseTimeMinutes(String time) {
    if (time == null) {
      return null;
    }
    List parts = StringsKt.split(time, new String[]{":"}, false, 0);
    if (parts.size() != 2) {
      return null;
    }
    Integer h = StringsKt.toIntOrNull((String) parts.get(0));
    if (h == null) {
      return null;
    }
    int hour = h.intValue();
    Integer m = StringsKt.toIntOrNull((String) parts.get(1));
    if (m == null) {
      return null;
    }
    return Integer.valueOf((hour * 60) + m.intValue());
  }

  /**
   * Shifts a key by a number of days, which may be negative, by converting it to a Gregorian
   * Calendar date, adding the days there so Calendar handles month and year rollover, and
   * converting the result back. A key without three parts is returned unchanged; a non-numeric
   * part makes Integer.parseInt throw.
   */
  public static final String addDaysToDateKey(String dateKey, int days) {
    List parts = StringsKt.split(dateKey, new String[]{"-"}, false, 0);
    if (parts.size() != 3) {
      return dateKey;
    }
    int[] greg = ShiftScheduleReader.jalaliToGregorian(Integer.parseInt((String) parts.get(0)), Integer.parseInt((String) parts.get(1)), Integer.parseInt((String) parts.get(2)));
    Calendar cal = Calendar.getInstance();
    cal.clear();
    cal.set(greg[0], greg[1] - 1, greg[2]);
    cal.add(Calendar.DAY_OF_MONTH, days);
    int[] jalali = ShiftScheduleReader.gregorianToJalali(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    return String.format(Locale.US, "%04d-%02d-%02d", Arrays.copyOf(new Object[]{Integer.valueOf(jalali[0]), Integer.valueOf(jalali[1]), Integer.valueOf(jalali[2])}, 3));
  }

  /**
   * Builds a key from the calendar's date; for example, year 5, month 7, day 3 become 0005-07-03.
   */
  public static final String formatDateKey(Calendar cal) {
    int[] jalali = ShiftScheduleReader.gregorianToJalali(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    return String.format(Locale.US, "%04d-%02d-%02d", Arrays.copyOf(new Object[]{Integer.valueOf(jalali[0]), Integer.valueOf(jalali[1]), Integer.valueOf(jalali[2])}, 3));
  }

  static {
    weekdayNames = new String[]{"شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه"};
  }
}
