/*
 * Stand-in for org.kobjects.isodate.IsoDate (kobjects, not served by any registry).
 * Only what the project calls: DATE_TIME, dateToString and stringToDate, handed on to java.time.
 */
package org.kobjects.isodate;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

public class IsoDate {

    public static final int DATE_TIME = 3;

    private static final DateTimeFormatter OUTPUT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** The date in UTC as yyyy-MM-ddTHH:mm:ss.SSSZ. */
    public static String dateToString(Date date, int type) {
        // Ignores type and always writes the full UTC date-time, unlike kobjects IsoDate, which
        // picks date, time or date-time output by it.
        return OUTPUT.format(date.toInstant());
    }

    /** Reads yyyy-MM-ddTHH:mm:ss[.fraction] ending in Z or an offset such as +hh:mm. */
    public static Date stringToDate(String text, int type) {
        try {
            return Date.from(OffsetDateTime.parse(text.trim(), DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant());
        } catch (DateTimeParseException e) {
            throw new RuntimeException("Not an ISO date: " + text);
        }
    }
}
