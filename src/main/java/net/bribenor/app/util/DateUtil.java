/*
 * Static helpers that turn epoch-millisecond strings or timestamp strings into display text, using
 * English month names whatever the device locale. Each call builds its own SimpleDateFormat, so
 * the helpers keep no formatter state between calls.
 */
package net.bribenor.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {


    private static String dateFormat = "yyyy, dd MMMM";
    private static String dateFormatExplore = "yyyy, dd MMM";

    private static final String resinFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String dateFormatdd = "dd";
    private static final String dateFormatM = "mm";
    private static final String dateFormatH = "HH";
    private static final long time_up_down = 680000L;

    private static Locale locale = Locale.ENGLISH;


    /**
     * The input is epoch milliseconds as a decimal string. A non-numeric or null value makes
     * Long.parseLong throw NumberFormatException.
     */
    public static String getDateformattedExplore(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormatExplore, locale);
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(date));
        return formatter.format(calendar.getTime());
    }

    /**
     * The input is parsed with the default locale and time zone, and must match the full pattern,
     * milliseconds included. Otherwise ParseException is thrown.
     */
    public static String getDateformattedResin(String dateString) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(resinFormat);
        Date date = formatter.parse(dateString);
        SimpleDateFormat displayFormatter = new SimpleDateFormat(dateFormatExplore, locale);
        return displayFormatter.format(date);
    }

    public static String getDateformatted(String date, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, locale);
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(date));
        // The text is upper-cased, so month names from patterns such as MMMM come out in capitals.
        return formatter.format(calendar.getTime()).toUpperCase();
    }

    /**
     * The fixed 680000 ms offset is added before the value is split into hours and minutes. Hours
     * are not wrapped at 24. For example, "3000000" becomes 3680000 ms, which gives hour 1 and
     * minute 1, printed as "01:01". Single-digit parts get a leading zero.
     */
    public static String getDateformattedHM(String date) {
        long dateMillis = Long.parseLong(date) + time_up_down;
        int hour = (int) (dateMillis / (1000 * 60 * 60));
        dateMillis -= hour * (1000 * 60 * 60);
        int minutes = (int) (dateMillis / (1000 * 60));
        dateMillis -= minutes * (1000 * 60);

        return (String.valueOf(hour).length() == 1 ? "0" + hour : hour) + ":" + (String.valueOf(minutes).length() == 1 ? "0" + minutes : minutes);
    }

    public static long getDDay() {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based here. Milliseconds are not cleared, so they keep the
        // value from the current instant.
        c.set(2018, 6, 4, 12, 0, 0);
        return c.getTimeInMillis();
    }

    public static String getDateformatted(String date) {
        return getDateformatted(date, dateFormat);
    }

}
