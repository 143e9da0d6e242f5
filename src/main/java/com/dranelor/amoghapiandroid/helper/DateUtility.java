/*
 * Date helpers built around the "dd-MMM-yyyy" pattern. They format today's date as text, parse
 * such text back to a Date, format with a caller-supplied pattern and convert a Date to LocalDate.
 */
package com.dranelor.amoghapiandroid.helper;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;

public class DateUtility {
    public static String getDateFormatted(Date date, String formatStr) {
        CharSequence dateCharFormat;
        // Uses Android's DateFormat.format, which takes no locale argument, unlike the English and
        // US locales fixed in the other methods.
        dateCharFormat = DateFormat.format(formatStr, date);
        return dateCharFormat.toString();
    }

    public static String getTodayDateFormatted() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        String stringDate = simpleDateFormat.format(new Date());
        return stringDate;
    }

    public static String getTodayDateFormatted(String formatStr) {
        Date date = new Date();
        String stringDate = getDateFormatted(date, formatStr);
        return stringDate;
    }

    public static Date getDateFromString(String dateStr) {
        Date date = new Date();
        // Uses the same pattern as getTodayDateFormatted(), so that method's output parses back
        // here. On a ParseException the current date and time are returned, so callers get today
        // rather than an error.
        SimpleDateFormat timeStringFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        try {
            date = timeStringFormat.parse(dateStr);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    public static LocalDate convertToLocalDate(Date dateToConvert) {
        // Uses the system default time zone, so the same Date can map to different LocalDate
        // values on devices set to different zones.
        return dateToConvert.toInstant()
                .atZone(ZoneId.systemDefault())
                .toLocalDate();
    }
}
