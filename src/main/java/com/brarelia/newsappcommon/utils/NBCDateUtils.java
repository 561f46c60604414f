/*
 * Date helpers for display text: a fixed US-format date for today, a relative or absolute
 * timestamp chosen by how far it is from now, and parsing of "HH:mm:ss" durations into
 * milliseconds.
 */
package com.brarelia.newsappcommon.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.brarelia.newsappcommon.injection.D;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NBCDateUtils {

  /**
   * Capitalizes the first character of the <code>str</code> sequence
   */
  private static CharSequence capitalizeFirst(CharSequence str) {
    // A null input gives "", and an empty input is returned as it is.
    if (TextUtils.isEmpty(str)) return str == null ? "" : str;

    char firstChar = str.charAt(0);
    if (Character.isUpperCase(firstChar)) return str;

    // Uses TextUtils.concat so any spans on the rest of the text are kept.
    return TextUtils.concat(String.valueOf(Character.toUpperCase(firstChar)),
        str.subSequence(1, str.length()));
  }

  public static String getDigestDate() {
    // Formats in the device's default time zone, giving text like "Monday, August 25".
    DateFormat df = new SimpleDateFormat("EEEE, MMMM d", Locale.US);
    Date today = new Date();
    return df.format(today);
  }

  public static CharSequence getRelativeDateString(Context context, long time, long minResolution, long transitionResolution, int flags,
      boolean addPrefix) {
    CharSequence relativeDate;
    long now = System.currentTimeMillis();
    // Uses the absolute difference, so past and future times are treated alike.
    long delta = Math.abs(now - time);

    // If the delta is within the transition resolution, use a relative string like "1 hour ago"
    if (transitionResolution > DateUtils.WEEK_IN_MILLIS) {
      // Clamps the threshold to between one day and one week. For example, a 2-hour threshold
      // becomes 1 day, so a time 5 hours ago shows as relative text and a time 3 days ago shows as
      // a date.
      transitionResolution = DateUtils.WEEK_IN_MILLIS;
    } else if (transitionResolution < DateUtils.DAY_IN_MILLIS) {
      transitionResolution = DateUtils.DAY_IN_MILLIS;
    }

    if (delta < transitionResolution) {
      relativeDate = DateUtils.getRelativeTimeSpanString(time, now, minResolution, flags);
    } else {
      // otherwise show the date itself, like AUG 25
      relativeDate = DateUtils.getRelativeTimeSpanString(context, time, false);
    }

    // With addPrefix, the first letter is capitalized, for example "in 5 minutes" becomes "In 5
    // minutes".
    return addPrefix ? capitalizeFirst(relativeDate) : relativeDate;
  }

  public static int getMillisecondsFromDuration(String duration) {
    int ret = 0;
    try {
      SimpleDateFormat formatterIn = new SimpleDateFormat("HH:mm:ss", Locale.US);
      // Parsing midnight in the same formatter and subtracting cancels the time zone offset. For
      // example, "01:02:03" gives 3,723,000 ms.
      Date reftime = formatterIn.parse("00:00:00");
      Date date = formatterIn.parse(duration);
      ret = (int) (date.getTime() - reftime.getTime());
    } catch (Exception e) {
      D.I().getCrashManager().reportNonfatal(e, "getMillisecondsFromDuration");
      e.printStackTrace();
    }
    return ret;
  }
}
