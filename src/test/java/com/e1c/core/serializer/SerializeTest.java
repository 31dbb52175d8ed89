/*
 * Exercises SerializeSupport's object writer and reader: exact hex output for a string, a boxed
 * int and a primitive array, round trips of mixed Object[] graphs and many value types, and
 * ClassIds' mapping between classes and numeric ids. The write and read helpers wrap byte arrays
 * in StandardDataOutput and StandardDataInput, so every round trip goes through the objWriter and
 * objReader of one SerializeSupport. Maps and config ids each get their own SerializeSupport,
 * built with a ClassIds listing those classes and the matching serializers added after the
 * standard set.
 */
package com.e1c.core.serializer;

import com.e1c.base.id.IgnoreCaseId;
import com.e1c.base.id.IndexId;
import com.e1c.base.id.TextId;
import com.e1c.core.config.SectionId;
import com.e1c.core.io.StandardDataInput;
import com.e1c.core.io.StandardDataOutput;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class SerializeTest {

    /**
     * Writes one object with the given support's writer into a fresh byte array; used for both the
     * hex checks and the round trips.
     */
    static byte[] write(SerializeSupport s, Object x) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        s.objWriter.writeObject(new StandardDataOutput(bo), x);
        return bo.toByteArray();
    }

    static Object read(SerializeSupport s, byte[] bytes) {
        return s.objReader.readObject(new StandardDataInput(new ByteArrayInputStream(bytes)));
    }

    static String hex(byte[] bytes) {
        return HexFormat.of().withUpperCase().formatHex(bytes);
    }

    @Test
    void serializeObjectGraphs() {
        // The shared global instance is used here, so these expectations depend on what that
        // instance has registered.
        SerializeSupport s = SerializeSupport.global.get();
        assertEquals("0200026869", hex(write(s, "hi")));
        assertEquals("240000002A", hex(write(s, 42)));
        assertEquals("0614000000020000000100000002", hex(write(s, new int[]{1, 2})));
        Object[] graph = {1, "a", null, new int[]{1, 2}};
        // Arrays.deepEquals compares nested arrays element by element, so the int[] inside the
        // graph is checked by content rather than identity.
        assertTrue(Arrays.deepEquals(graph, (Object[]) read(s, write(s, graph))));
        // For String the id equals the hash code of its fully qualified name with the sign bit
        // masked off, so the id is never negative.
        assertEquals("java.lang.String".hashCode() & 0x7fffffff, new ClassIds(String.class).getId(String.class));
        // firstCollision and restoreSuggestedId undo each other: 5 turned into its first collision
        // form and restored gives 5 again.
        assertEquals(5, ClassIds.restoreSuggestedId(ClassIds.firstCollision(5)));

        // A separate support whose ClassIds knows HashMap; MapSerializer needs the support itself,
        // so it is registered through a factory lambda after the standard serializers.
        SerializeSupport withMaps = new SerializeSupport(new ClassIds(HashMap.class), new ObjectSerializers());
        SerializeSupport.addStandardSerializers(withMaps.serializers);
        ((ObjectSerializers) withMaps.serializers).addSerializer(() -> new MapSerializer(withMaps), MapSerializer.class);
        Map<String, Integer> map = new HashMap<>(Map.of("a", 1));
        assertEquals(map, read(withMaps, write(withMaps, map)));
    }

    @Test
    void writtenFormsReadBack() {
        SerializeSupport s = new SerializeSupport();
        SerializeSupport.addStandardSerializers(s.serializers);
        // A String[] holding a null element; the expected hex fixes how the array header, the
        // string and the null entry are laid out.
        assertEquals("054103000000020200016100", hex(write(s, new String[]{"a", null})));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // IntRef can be used on its own with a StandardDataOutput; its output for 7 has the same
        // shape as the writer's output for 42 above.
        new Serializer.IntRef().serialize(new StandardDataOutput(bo), 7);
        assertEquals("2400000007", hex(bo.toByteArray()));
        ByteArrayOutputStream ids = new ByteArrayOutputStream();
        new ConfigIdSerializer().serialize(new StandardDataOutput(ids), TextId.of("k", 3));
        assertEquals("0100016B00000003", hex(ids.toByteArray()));
        // Covers each primitive wrapper, big numbers and nested arrays. It also covers two long
        // strings: 40000 copies of é take 80000 UTF-8 bytes and 70000 copies of x take 70000, so
        // both go past 65535 bytes.
        Object[] values = {true, (byte) 1, 'c', (short) 2, 3L, 1.5f, 2.5, new BigInteger("123456789012345678901"),
                new BigDecimal("-1.25"), "é".repeat(40000), "x".repeat(70000), new long[]{1}, new String[]{"s"}};
        assertTrue(Arrays.deepEquals(values, (Object[]) read(s, write(s, values))));
        // A null top-level object round-trips to null.
        assertNull(read(s, write(s, null)));

        // This support lists the four id classes in ClassIds and adds ConfigIdSerializer, so each
        // id kind is written and read back equal.
        SerializeSupport configIds = new SerializeSupport(new ClassIds(TextId.class, IndexId.class, IgnoreCaseId.class, SectionId.class), new ObjectSerializers());
        SerializeSupport.addStandardSerializers(configIds.serializers);
        configIds.serializers.addSerializer(ConfigIdSerializer.class);
        for (Object id : new Object[]{TextId.of("t", 2), IndexId.of(4), IgnoreCaseId.of("Ab", 1), SectionId.of("sec", 3, 1)}) {
            assertEquals(id, read(configIds, write(configIds, id)));
        }
        // A default ClassIds already maps String both ways; an unknown id such as 12345 raises
        // ObjectNotFoundException rather than giving null.
        ClassIds known = new ClassIds();
        assertEquals(String.class, known.getClass(known.getId(String.class)));
        assertThrows(com.e1c.base.exception.ObjectNotFoundException.class, () -> known.getClass(12345));
    }
}
