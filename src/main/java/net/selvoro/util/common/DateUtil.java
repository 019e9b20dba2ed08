/*
 * Formats epoch milliseconds or a GregorianCalendar into several fixed text layouts, and pads
 * numbers with leading zeros for them. The millisecond overloads build a calendar in the default
 * time zone and then format it, so their output follows the host's zone unless a caller passes its
 * own calendar. Every layout is assembled field by field from Calendar getters, with zeroPad
 * supplying fixed widths, rather than through a formatter pattern.
 */
package net.selvoro.util.common;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Builds the short weekday, two-digit day, short month and year, then optionally the time;
     * names are always English whatever the default locale is.
     */
    public static String getDateAsString(GregorianCalendar gregcal, boolean dateWithoutTime, boolean format24Hour) {
        int hour = gregcal.get(GregorianCalendar.HOUR_OF_DAY);

        // In 12-hour mode hour 13 becomes 1 and 23 becomes 11, while 12 stays 12 so noon reads 12
        // PM.
        if (!format24Hour && hour > 12) hour = hour - 12;
        // Midnight, hour 0, is shown as 12 so the time reads 12 AM rather than 00.
        if (!format24Hour && hour == 0) hour = 12;
        String dateString = gregcal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH);
        dateString = dateString + " " + zeroPad(gregcal.get(Calendar.DAY_OF_MONTH));
        dateString = dateString + " " + gregcal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH);
        dateString = dateString + " " + gregcal.get(Calendar.YEAR);

        if (!dateWithoutTime) {
            dateString = dateString + " " + zeroPad(hour) + ":" + zeroPad(gregcal.get(Calendar.MINUTE)) + ":" + zeroPad(gregcal.get(Calendar.SECOND));
            if (!format24Hour) {
                // Calendar.AM_PM is 0 before noon and 1 after, so the suffix comes from the
                // calendar and not from the adjusted hour.
                dateString = dateString + " " + ((gregcal.get(Calendar.AM_PM) == 0)? "AM": "PM");
            }
        }

        return(dateString);
    }


    public static String getDateAsStringLongFormat(GregorianCalendar gregcal, boolean dateWithoutTime, boolean format24Hour, boolean includeMilliseconds, boolean includeTimeZoneOffset) {
        // Same hour conversion as the short form: 0 becomes 12, and 13 to 23 lose 12.
        int hour = gregcal.get(GregorianCalendar.HOUR_OF_DAY);

        if (!format24Hour && hour > 12) hour = hour - 12;
        if (!format24Hour && hour == 0) hour = 12;
        String dateString = gregcal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);

            // The long form puts the full month name before the zero-padded day, then a comma and
            // the year.
            dateString = dateString + ", " + gregcal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
            dateString = dateString + " " + zeroPad(gregcal.get(Calendar.DAY_OF_MONTH));
            dateString = dateString + ", " + gregcal.get(Calendar.YEAR);

        if (!dateWithoutTime) {
            dateString = dateString + ", " + zeroPad(hour) + ":" + zeroPad(gregcal.get(Calendar.MINUTE)) + ":" + zeroPad(gregcal.get(Calendar.SECOND));
            if (includeMilliseconds) {
                // Milliseconds are padded to three digits, so 7 ms prints as .007 and 70 ms as
                // .070.
                dateString = dateString + "." + zeroPad(gregcal.get(Calendar.MILLISECOND), 3);
            }

            if (!format24Hour) {
                dateString = dateString + " " + ((gregcal.get(Calendar.AM_PM) == 0)? "AM": "PM");
            }

            // The offset of the calendar's zone at this instant, daylight saving included, is
            // split into sign and magnitude so the minutes never print negative. 19800000 ms gives
            // +05:30, and -18000000 ms gives -05:00.
            if (includeTimeZoneOffset) {
                // The calendar's own zone is used, so a caller-supplied calendar in another zone
                // reports that zone's offset.
                TimeZone defaultTZ = gregcal.getTimeZone();
                int tzOffsetMS = defaultTZ.getOffset(gregcal.getTimeInMillis());
                String tzOffset = String.format("%s%02d:%02d", ((tzOffsetMS < 0)? "-": "+"), Math.abs(tzOffsetMS) / (1000 * 60 * 60), Math.abs(tzOffsetMS) / (1000 * 60) % 60);

                dateString = dateString + " " + "UTC" + tzOffset;
            }
        }

        return(dateString);
    }



    /**
     * The new calendar carries the default time zone, so the same millisecond value can print
     * different wall times on hosts in different zones.
     */
    public static String getDateAsString(long datetimemillisec, boolean dateWithoutTime, boolean format24Hour) {
        GregorianCalendar gregcal = new GregorianCalendar();
        gregcal.setTimeInMillis(datetimemillisec);

        return(getDateAsString(gregcal, dateWithoutTime, format24Hour));
    }


    public static String getDateAsStringLongFormat(long datetimemillisec, boolean dateWithoutTime, boolean format24Hour, boolean includeMilliseconds, boolean includeTimeZoneOffset) {
        GregorianCalendar gregcal = new GregorianCalendar();
        gregcal.setTimeInMillis(datetimemillisec);

        return(getDateAsStringLongFormat(gregcal, dateWithoutTime, format24Hour, includeMilliseconds, includeTimeZoneOffset));
    }


    /**
     * Produces a year-month-day hour:minute:second layout, always in 24-hour time.
     */
    public static String getDateStringForDB(long datetimemillisec, boolean includeMilliseconds) {
        GregorianCalendar gregcal = new GregorianCalendar();
        gregcal.setTimeInMillis(datetimemillisec);

        // Calendar.MONTH is zero-based, hence the +1; zeroPad then widens 1 to 01.
        String dateString = gregcal.get(Calendar.YEAR) + "-" + zeroPad(gregcal.get(Calendar.MONTH) + 1) + "-" + zeroPad(gregcal.get(Calendar.DAY_OF_MONTH));
        dateString = dateString + " " + zeroPad(gregcal.get(Calendar.HOUR_OF_DAY)) + ":" + zeroPad(gregcal.get(Calendar.MINUTE)) + ":" + zeroPad(gregcal.get(Calendar.SECOND));
        if (includeMilliseconds) {
            dateString = dateString + "." + zeroPad(gregcal.get(Calendar.MILLISECOND), 3);
        }

        return(dateString);
    }



    /**
     * Get timestamp format yyyy-MM-dd HH:mm:ss.SSS
     * @param datetimemillisec
     * @param includeTimeZoneOffset
     * @param includeTimeZoneIdString
     * @return
     */
    public static String getDateStringWithMilliseconds(long datetimemillisec, boolean includeTimeZoneOffset, boolean includeTimeZoneIdString) {
        GregorianCalendar gregcal = new GregorianCalendar();
        gregcal.setTimeInMillis(datetimemillisec);

        StringBuilder sbDateString = new StringBuilder();
        sbDateString.append(gregcal.get(Calendar.YEAR));
        sbDateString.append('-');
        sbDateString.append(zeroPad(gregcal.get(Calendar.MONTH) + 1, 2));
        sbDateString.append('-');
        sbDateString.append(zeroPad(gregcal.get(Calendar.DAY_OF_MONTH), 2));

        // The T separator is used only when an offset is appended; without an offset, a plain
        // space separates the date and the time.
        if (includeTimeZoneOffset) {
            sbDateString.append('T');
        } else {
            sbDateString.append(' ');
        }

        sbDateString.append(zeroPad(gregcal.get(Calendar.HOUR_OF_DAY), 2));
        sbDateString.append(':');
        sbDateString.append(zeroPad(gregcal.get(Calendar.MINUTE), 2));
        sbDateString.append(':');
        sbDateString.append(zeroPad(gregcal.get(Calendar.SECOND), 2));
        sbDateString.append('.');
        sbDateString.append(zeroPad(gregcal.get(Calendar.MILLISECOND), 3));

        if (includeTimeZoneOffset) {
            // The default zone is read again rather than the calendar's, but both are the same
            // here because the calendar was created with the default zone.
            TimeZone defaultTZ = TimeZone.getDefault();
            int tzOffsetMS = defaultTZ.getOffset(gregcal.getTimeInMillis());
            String tzOffset = String.format("%s%02d:%02d", ((tzOffsetMS < 0)? "-": "+"), Math.abs(tzOffsetMS) / (1000 * 60 * 60), Math.abs(tzOffsetMS) / (1000 * 60) % 60);

            sbDateString.append(' ');
            sbDateString.append(tzOffset);

            // The bracketed zone ID is added only inside the offset branch, so asking for the ID
            // without the offset prints neither.
            if (includeTimeZoneIdString) {
                sbDateString.append(' ');
                sbDateString.append('[');
                sbDateString.append(defaultTZ.getID());
                sbDateString.append(']');
            }
        }

        return(sbDateString.toString());
    }


    public static Timestamp getUTCTimestamp() {
        Calendar cal = Calendar.getInstance();

        // Epoch millis carry no zone, so subtracting the zone and daylight offsets shifts the
        // instant, and a Timestamp printed in the local zone then shows UTC wall time. In a +01:00
        // zone, 3600000 ms are removed.
        return new Timestamp(cal.getTimeInMillis() - cal.get(Calendar.ZONE_OFFSET) - cal.get(Calendar.DST_OFFSET));
    }

    public static String zeroPad(int digit) {
        String paddedNum = null;

        // Any value below 10, negatives included, gets one leading zero, so -5 becomes 0-5; values
        // of 10 and above pass unchanged.
        if (digit < 10) {
            paddedNum = "0" + digit;
        } else {
            paddedNum = Integer.toString(digit);
        }

        return(paddedNum);
    }

    public static String zeroPad(int number, int finalPaddedLength) {
        StringBuilder paddedNum = new StringBuilder();

        String strNumber = Integer.toString(number);
        // When the number is already as long as the target, this count is zero or negative and the
        // loop adds nothing; 7 with length 3 gives 007.
        int zerosToPad = finalPaddedLength - strNumber.length();

        for (int i = 0; i < zerosToPad; i++) {
            paddedNum.append('0');
        }

        paddedNum.append(strNumber);

        return(paddedNum.toString());
    }


    /**
     * Prints sample output of each layout for the current time.
     */
    public static void main(String[] args) {
        System.out.println(getDateStringWithMilliseconds(System.currentTimeMillis(), true, true));
        System.out.println(getDateStringWithMilliseconds(System.currentTimeMillis(), true, false));
        System.out.println(getDateStringWithMilliseconds(System.currentTimeMillis(), false, true));
        System.out.println(getDateStringWithMilliseconds(System.currentTimeMillis(), false, false));

        System.out.println("UTC: " +getUTCTimestamp());
        System.out.println(getDateAsString(System.currentTimeMillis(), false, false));
        System.out.println(getDateStringForDB(System.currentTimeMillis(), false));
        System.out.println(getDateStringForDB(System.currentTimeMillis(), true));


        GregorianCalendar gregcal = new GregorianCalendar();
        System.out.println(getDateAsString(gregcal, false, true));
        System.out.println(getDateAsStringLongFormat(gregcal, false, true, true, true));
        System.out.println(getDateAsStringLongFormat(gregcal, false, true, false, false));
        System.out.println(getDateAsStringLongFormat(gregcal, true, true, true, true));
    }

}
