package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Stands in for the host platform's HR date utilities; does only what the project's calls need.
 */
public class HRDateTimeUtils {

    /**
     * Whether the first date's calendar day is strictly before the second's.
     */
    public static boolean dayBefore(Date date, Date other) {
        return toDay(date).isBefore(toDay(other));
    }

    /**
     * Whether the first date's calendar day is strictly after the second's.
     */
    public static boolean dayAfter(Date date, Date other) {
        return toDay(date).isAfter(toDay(other));
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd" when the text has no time.
     */
    public static Date parseDate(String text) throws ParseException {
        if (text == null) {
            return null;
        }
        String pattern = text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern).parse(text.trim());
    }

    private static LocalDate toDay(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
