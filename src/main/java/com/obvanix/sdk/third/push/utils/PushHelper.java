package com.obvanix.sdk.third.push.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of local notifications: the game gives a date (yyyy-MM-dd), an hour and a minute in the
 * device's time zone.
 */
public class PushHelper {

    /** The time in milliseconds, or 0 when the parts do not make one. */
    public static Long StringTimeToLocalTime(String date, String hour, String min) {
        try {
            // Single-letter H and m accept "9" as well as "09". It is not lenient, so hour 25 or
            // minute 60 fails instead of rolling over.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd H:m", Locale.US);
            format.setLenient(false);
            return format.parse(date + " " + hour + ":" + min).getTime();
        } catch (Exception e) {
            // Any failure gives 0, including a null part, which parses as the text "null".
            return 0L;
        }
    }

    public static String getTimeToString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
