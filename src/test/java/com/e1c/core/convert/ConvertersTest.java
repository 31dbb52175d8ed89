/*
 * Exercises the conversion layer: a DirectConvertContainer registry that resolves converters by
 * source and target type, its text parse and print lookups, and single value converters in strict,
 * loyal and null-passing forms. Each test builds fresh containers or converters, so no state is
 * shared between tests. The assertions fix both the converted values and the exception type raised
 * for each rejected input.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.exception.IllegalFormatException;
import com.e1c.base.exception.ObjectNotFoundException;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class ConvertersTest {

    @Test
    void findConvertersInARegistry() {
        // register returns the container, so calls chain; a lookup by the primitive classes int
        // and long finds the converter registered by ConvertIntegerToLong, which turns 5 into 5L.
        DirectConvertContainer c = new DirectConvertContainer().register(new ConvertIntegerToLong());
        assertEquals(5L, c.getConverter(int.class, long.class).convert(5));
        DirectConvertContainer numbers = new DirectConvertContainer().register(new ConvertNumberToLong());
        // A Number-to-Long converter also answers a request for Integer to Long, so a lookup
        // accepts subtypes of the registered source type.
        assertInstanceOf(ConvertNumberToLong.class, numbers.getConverter(Integer.class, Long.class));
        numbers.register(new ConvertIntegerToLong());
        // After ConvertIntegerToLong is added, a Double source still resolves to the Number
        // converter, because the Integer one does not fit Double.
        assertInstanceOf(ConvertNumberToLong.class, numbers.getConverter(Double.class, Long.class));
        // getConverter throws ObjectNotFoundException when no registered pair matches.
        assertThrows(ObjectNotFoundException.class, () -> c.getConverter(Integer.class, Boolean.class));
        // Identical source and target types resolve to ConvertSameTypes even though nothing was
        // registered for Integer to Integer.
        assertInstanceOf(ConvertSameTypes.class, c.findConverter(Integer.class, Integer.class));
        // Registering a converter under an explicit type pair it does not fit, Integer to String
        // here, is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> new DirectConvertContainer().register(new ConvertIntegerToLong(), Integer.class, String.class));
    }

    @Test
    void textConvertersOfTheRegistry() {
        DirectConvertContainer c = new DirectConvertContainer()
                .register(new ConvertStringToInteger()).register(new ConvertIntegerToString());
        // fromText is given the primitive int class and still finds the String-to-Integer
        // converter.
        IDirectConvert<String, Integer> parse = c.fromText(int.class);
        assertEquals(7, parse.convert("7"));
        IDirectConvert<Integer, String> print = c.toText(Integer.class);
        assertEquals("7", print.convert(7));
        // The find forms return null for a type with no text converter, while fromText throws
        // ObjectNotFoundException for the same type.
        assertNull(c.findFromText(Boolean.class));
        assertNull(c.findToText(Boolean.class));
        assertThrows(ObjectNotFoundException.class, () -> c.fromText(Boolean.class));
    }

    @Test
    void convertSingleValuesAndStringsByDefaultType() {
        // The strict integer parser accepts a sign before a hex or binary prefix: -0x10 gives -16
        // and 0b101 gives 5, but a decimal point makes it throw ConvertException.
        assertEquals(-16, new ConvertStringToInteger().convert("-0x10"));
        assertEquals(5, new ConvertStringToInteger().convert("0b101"));
        assertThrows(ConvertException.class, () -> new ConvertStringToInteger().convert("12.0"));
        // The loyal variant accepts the trailing .00 and yields 12.
        assertEquals(12, new ConvertStringToIntegerLoyal().convert("12.00"));
        // A boolean true converts to 1, while the integer 2 is not accepted as a boolean.
        assertEquals(1, new ConvertObjectToInteger().convert(true));
        assertThrows(IllegalFormatException.class, () -> new ConvertIntegerToBoolean().convert(2));
        // DirectConvert.convert applies the converters left to right: "5" becomes Integer 5, then
        // Long 5.
        assertEquals(5L, (Long) DirectConvert.convert("5", new ConvertStringToInteger(), new ConvertIntegerToLong()));
        // tryConvertStr picks its parser from the type of the default argument: an Integer default
        // reads 0x10 as 16, a Boolean default reads 1 as true, and an unparsable x with an Integer
        // default throws instead of returning the default.
        assertEquals(16, ConvertTools.tryConvertStr("0x10", 0));
        assertEquals(true, ConvertTools.tryConvertStr("1", false));
        assertThrows(NumberFormatException.class, () -> ConvertTools.tryConvertStr("x", 1));
        String text = "123e4567-e89b-12d3-a456-426614174000";
        UUID uuid = new ConvertStringToUuid().convert(text);
        // A UUID converts to exactly 16 bytes, and the bytes convert back to a UUID whose text
        // equals the input.
        byte[] bytes = new ConvertUuidToBytes().convert(uuid);
        assertEquals(16, bytes.length);
        assertEquals(text, new ConvertUuidToString().convert(new ConvertBytesToUuid().convert(bytes)));
    }

    @Test
    void valueConverterRules() {
        assertThrows(ConvertException.class, () -> new ConvertStringToUuid().convert("nope"));
        // The loyal BigInteger parser passes null through as null and accepts 15.00 as 15.
        assertNull(new ConvertStringToBigIntegerLoyal().convert(null));
        assertEquals(BigInteger.valueOf(15), new ConvertStringToBigIntegerLoyal().convert("15.00"));
        assertEquals(new BigDecimal("1.5"), new ConvertObjectToBigDecimal().convert("1.5"));
        assertEquals(BigInteger.TEN, new ConvertObjectToBigInteger().convert(10L));
        // 40000 is above Short.MAX_VALUE of 32767, so the strict short parser throws.
        assertThrows(ConvertException.class, () -> new ConvertStringToShort().convert("40000"));
        assertEquals((short) 7, new ConvertStringToShortLoyal().convert("7.0"));
        // The loyal long parser also accepts a comma as the decimal separator, reading 7,0 as 7.
        assertEquals(7L, new ConvertStringToLongLoyal().convert("7,0"));
        assertTrue(new ConvertStringToBoolean().convert("true"));
        assertEquals(2.5, new ConvertStringToDouble().convert("2.5"));
        assertEquals(URI.create("http://h/p"), new ConvertStringToUri().convert("http://h/p"));
        assertEquals("http://h/p", new ConvertUriToString().convert(URI.create("http://h/p")));
        assertThrows(ConvertException.class, () -> new ConvertObjectToInteger().convert(new Object()));
        // Object-to-Integer truncates 3.9 to 3 and rejects a plain Object with ConvertException.
        assertEquals(3, new ConvertObjectToInteger().convert(3.9));
        // The wrappers return null for null, and for the empty string, without calling the wrapped
        // parser's failing path.
        assertNull(ConvertPassNull.wrap(new ConvertStringToInteger()).convert(null));
        assertNull(ConvertPassNullOrEmpty.wrap(new ConvertStringToInteger()).convert(""));
        assertEquals("s", ConvertCast.<Object, String>of(Object.class, String.class).convert("s"));
        // Converting an Integer through an Object-to-String cast converter raises
        // ClassCastException inside the lambda.
        assertThrows(ClassCastException.class, () -> { String s = ConvertCast.<Object, String>of(Object.class, String.class).convert(1); });
        // A Double default makes 2 parse as 2.0, while with a plain Object default the unparsable
        // z yields null instead of an exception.
        assertEquals(2.0, ConvertTools.tryConvertStr("2", 1.0));
        assertNull(ConvertTools.tryConvertStr("z", new Object()));
    }
}
