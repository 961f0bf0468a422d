package com.elnotec.lade.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's dates for display.
 */
public class DateTimeUtils {

    public DateTimeUtils() {
    }

    /**
     * Turns a server date "yyyy-MM-dd HH:mm:ss" into day, Arabic month name and year
     * ("dd MMMM yyyy" in Locale "ar"). An input that does not parse is returned as it is.
     */
    public String converNewsData(String rawDate) {
        try {
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = serverFormat.parse(rawDate);
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMMM yyyy", new Locale("ar"));
            return displayFormat.format(date);
        } catch (ParseException e) {
            return rawDate;
        }
    }
}
