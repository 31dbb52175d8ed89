/*
 * Tests the date, time and time-span helpers in the same package and the converters they feed.
 * Expected epoch values are built with the local helper, so the assertions hold in whatever time
 * zone the JVM runs. Each test exercises valid input, round trips between the long, Date,
 * IDateTime and string forms, and the exception type each malformed input must raise.
 */
package com.e1c.core.time;

import com.e1c.base.exception.ConvertException;
import com.e1c.base.exception.ParseException;
import com.e1c.base.time.Duration;
import com.e1c.base.time.IDateTime;
import com.e1c.base.time.TimeParts;
import com.e1c.core.convert.ConvertDateTimeToLong;
import com.e1c.core.convert.ConvertDateTimeToString;
import com.e1c.core.convert.ConvertDateToLong;
import com.e1c.core.convert.ConvertDateToString;
import com.e1c.core.convert.ConvertLongToDate;
import com.e1c.core.convert.ConvertLongToDateTime;
import com.e1c.core.convert.ConvertObjectToDate;
import com.e1c.core.convert.ConvertObjectToDateTime;
import com.e1c.core.convert.ConvertStringToDate;
import com.e1c.core.convert.ConvertStringToDateTime;
import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class DatesAndTimesTest {

    /**
     * Turns wall-clock fields, with seconds and milliseconds at zero, into epoch milliseconds in
     * the JVM's default zone, matching how the converters read strings that carry no offset.
     */
    static long local(int y, int mo, int d, int h, int mi) {
        return LocalDateTime.of(y, mo, d, h, mi).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    void datesDateTimesAndTimeSpans() throws Exception {
        // A fractional number is read as epoch milliseconds with the fraction dropped, so 1500.7
        // must give 1500, not 1501.
        assertEquals(1500, new ConvertObjectToDateTime().convert(1500.7).toEpochMilli());
        // The converter takes a supplier of the format rather than a format instance; a date-only
        // pattern parses to local midnight.
        Date day = new ConvertStringToDate(() -> new SimpleDateFormat("yyyy-MM-dd")).convert("2024-01-02");
        assertEquals(local(2024, 1, 2, 0, 0), day.getTime());
        assertEquals(new TimeParts(7, 5, 9, 250), TimeTools.parseTime("07:05:09.250"));
        // Hours run from 0 to 23, so "24:00" must be rejected rather than rolled over to the next
        // day.
        assertThrows(ParseException.class, () -> TimeTools.parseTime("24:00"));
        assertEquals(TimeUnit.HOURS, TimeTools.parseTimeUnit("Hours"));
        VariableDateFormat variable = new VariableDateFormat(new String[]{"yyyy-MM-dd", "dd.MM.yyyy"});
        // Parsing tries each pattern, so "02.01.2024" matches the second, while formatting must
        // give the first pattern's "2024-01-02".
        assertEquals("2024-01-02", variable.format(variable.parse("02.01.2024")));
    }

    @Test
    void dateTimeConvertersRoundTrip() {
        long t = local(2024, 1, 2, 10, 30);
        IDateTime dt = new ConvertLongToDateTime().convert(t);
        assertEquals(t, new ConvertDateTimeToLong().convert(dt));
        assertEquals(t, new ConvertDateToLong().convert(new ConvertLongToDate().convert(t)));
        String compact = new ConvertDateTimeToString(DateFormatters.Iso8601_Compact).convert(dt);
        // The compact form has no separators and no offset, so 10:30 local time gives
        // "20240102T103000".
        assertEquals("20240102T103000", compact);
        assertEquals(dt, new ConvertStringToDateTime(DateFormatters.Iso8601_Compact).convert(compact));
        assertEquals("2024-01-02T10:30:00", new ConvertDateToString(DateFormatters.Iso8601_Extended).convert(new Date(t)));
        assertEquals(dt, new ConvertObjectToDateTime().convert(compact));
        assertEquals(t, new ConvertObjectToDate().convert("2024-01-02T10:30:00").getTime());
        // A date-only string is accepted and taken as local midnight.
        assertEquals(local(2024, 1, 2, 0, 0), new ConvertObjectToDateTime().convert("2024-01-02").toEpochMilli());
        // The trailing "Z" makes the text UTC, so the result is 0 in any default zone.
        assertEquals(0L, new ConvertObjectToDateTime().convert("1970-01-01T00:00:00Z").toEpochMilli());
        assertThrows(ConvertException.class, () -> new ConvertObjectToDateTime().convert("not a date"));
        assertThrows(ConvertException.class, () -> new ConvertStringToDateTime(DateFormatters.Iso8601_Compact).convert("x"));
        assertThrows(ConvertException.class, () -> new ConvertObjectToDateTime().convert(null));
    }

    @Test
    void dateTimeDaysAndSpans() throws Exception {
        assertEquals(Duration.of(1, 30, 0, 0), TimeTools.parseTimeSpan("01:30"));
        // The fraction ".020" is read as 20 milliseconds, not 2 hundred.
        assertEquals(Duration.of(0, 0, 5, 20), TimeTools.parseTimeSpan("00:00:05.020"));
        // A single field with no colon fails with NumberFormatException, not the ParseException
        // that time parsing throws.
        assertThrows(NumberFormatException.class, () -> TimeTools.parseTimeSpan("5"));
        assertEquals(new TimeParts(23, 59, 0, 0), TimeTools.parseTime("23:59"));
        assertThrows(ParseException.class, () -> TimeTools.parseTime("12:60"));
        assertThrows(ParseException.class, () -> TimeTools.parseTimeUnit("fortnight"));
        // The ParsePosition overload reports no match by returning null instead of throwing.
        assertNull(new VariableDateFormat(new String[]{"yyyy-MM-dd"}).parse("02/01/2024", new java.text.ParsePosition(0)));
    }
}
