/*
 * Turns usage numbers into text brackets, decides when to show a once-a-year holiday greeting, and
 * holds thresholds for the rating and feedback prompts. The Christmas check both reads and writes
 * the last-shown year in shared preferences, so calling it has a side effect.
 */
package com.evdetec.util;

import com.evdetec.AppUsageSharedPrefs;

import java.util.Calendar;

public class AppUsageUtils {
  public static final int NUMBER_OF_OPEN_APP_EVENTS_UNTIL_SHOW_RATE_DIALOG = 5;
  public static final int NUMBER_OF_FAVOURITED_ITEMS_UNTIL_SHOW_RATE_DIALOG = 5;
  public static final int NUMBER_OF_REMIND_ME_LATER_UNTIL_SHOW_SEND_FEEDBACK = 1;

  /**
   * Get the time bracket of how long the users have played
   * @param timePlayed The time that users have played
   * @return the time bracket
   */
  public static String getPlayedTimeBracket(int timePlayed) {
    // Add 20% to the played time before picking the bracket
    timePlayed = timePlayed + (int) (timePlayed * 0.2);

    // Each test is an exclusive upper bound in the same units as timePlayed, checked in rising
    // order. For example, 1600 becomes 1920 after the 20% bump and lands in the second bracket.
    return timePlayed < 1800
        ? "0m - 30m"
        : timePlayed < 3600
        ? "30m - 1h"
        : timePlayed < 7200
            ? "1h - 2h"
            : timePlayed < 10800
                ? "2h - 3h"
                : timePlayed < 14400
                    ? "3h - 4h"
                    : timePlayed < 18000
                        ? "4h - 5h"
                        : timePlayed < 36000
                            ? "5h - 10h"
                            : timePlayed < 72000
                                ? "10h - 20h"
                                : timePlayed < 144000
                                    ? "20m - 30h"
                                    : timePlayed < 180000
                                        ? "30h - 40h"
                                        : timePlayed < 360000 ? "40h - 50h" : "+ 50h";
  }

  /**
   * Returns true at most once per stored year, and only from the 24th to the 28th of December in
   * the device's default time zone. It records that year as soon as it returns true.
   */
  public static boolean isItTimeToWishMerryXmas() {
    Calendar calendar = Calendar.getInstance();
    if (calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
      int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
      if (dayOfMonth >= 24 && dayOfMonth <= 28) {
        int year = calendar.get(Calendar.YEAR);
        if (year > AppUsageSharedPrefs.getInstance().getLastMerryXmasNotificationYear()) {
          AppUsageSharedPrefs.getInstance().setLastMerryXmasNotificationYear(year);
          return true;
        }
      }
    }

    return false;
  }


  public static String getForwardTimeBracket(int forwardTimeMillis) {
    // Integer division drops the remainder, so 10999 ms counts as 10 s and stays in the first
    // bracket.
    int seconds = forwardTimeMillis / 1000;

    return seconds < 11
        ? "0 - 10s"
        : seconds < 21
            ? "11 - 20s"
            : seconds < 31
                ? "21 - 30s"
                : seconds < 41 ? "31 - 40s" : seconds < 51 ? "41 - 50s" : seconds < 61 ? "51 - 60s" : "60+";
  }
}
