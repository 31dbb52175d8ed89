/*
 * Tests the text converters that StandardXmlConverters hands out per target class, for numbers,
 * booleans, dates and UUIDs. Each date and UUID value is written to text and read back so the pair
 * must round-trip exactly.
 */
package com.e1c.core.xml;

import com.e1c.base.exception.ConvertException;
import com.e1c.base.time.IDateTime;
import com.e1c.core.time.DateTime;
import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class XmlConvertersTest {

    @Test
    void readyMadeXmlTextConverters() {
        StandardXmlConverters xml = new StandardXmlConverters();
        // "12.0" is accepted for int and gives 12.
        assertEquals(12, xml.fromText(int.class).convert("12.0"));
        // 40000 is above the short maximum of 32767, so it must fail rather than wrap.
        assertThrows(ConvertException.class, () -> xml.fromText(Short.class).convert("40000"));
        // "1" is read as true.
        assertEquals(true, xml.fromText(Boolean.class).convert("1"));
        // Large doubles are written in exponent form, 1e10 giving "1.0E10".
        assertEquals("1.0E10", xml.toText(Double.class).convert(1e10));
        Date date = new Date(1_700_000_000_000L);
        String dateText = xml.toText(Date.class).convert(date);
        assertEquals(date, xml.fromText(Date.class).convert(dateText));
        IDateTime dt = DateTime.of(1_700_000_000_000L);
        assertEquals(dt, xml.fromText(IDateTime.class).convert(xml.toText(IDateTime.class).convert(dt)));
        UUID uuid = UUID.randomUUID();
        assertEquals(uuid, xml.fromText(UUID.class).convert(xml.toText(UUID.class).convert(uuid)));
    }
}
