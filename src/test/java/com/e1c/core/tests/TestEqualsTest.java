/*
 * Tests TestEquals, which compares two values structurally and returns null when they match or a
 * NotEqualsInfo describing the first difference. It also tests Check, which turns such differences
 * into AssertionError. Lists and arrays report the index, field-by-field comparison reports the
 * field name, and the info's text gives the path, the values and details.
 * TestXml.clearXmlToCompare normalises XML text so layout differences do not affect comparison.
 */
package com.e1c.core.tests;

import com.e1c.core.collection.Flow;
import com.e1c.core.collection.ReadMap;
import com.e1c.core.collection.ReadSet;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class TestEqualsTest {

    /**
     * A plain class without equals, so the comparisons below rely on field-by-field comparison
     * rather than identity.
     */
    static class Point {
        int x;
        String name;

        Point(int x, String name) {
            this.x = x;
            this.name = name;
        }
    }

    @Test
    void structuralComparisonAndAssertions() {
        NotEqualsInfo lists = TestEquals.deepEquals(List.of(1, 2), List.of(1, 3));
        assertInstanceOf(ArrayNotEqualsInfo.class, lists);
        assertEquals(1, ((ArrayNotEqualsInfo) lists).index);
        // The text form gives the differing index on both sides and the quoted values, then a CRLF
        // and the detail line.
        assertEquals("a1[1] != a2[1]; ('2' != '3'); \r\n2 != 3", lists.toString());
        // When lengths differ, the info reports the length relation with both sizes, 2 < 3.
        assertEquals("a1.length < a2.length; (2 < 3)", TestEquals.deepEquals(new int[]{1, 2}, new int[]{1, 2, 3}).toString());
        assertNull(TestEquals.deepEquals(List.of(1, 2), List.of(1, 2)));
        AssertionError err = assertThrows(AssertionError.class, () -> Check.equals(List.of(1, 2), List.of(1, 3), "lists"));
        assertTrue(err.getMessage().startsWith("Not equals. lists; \r\na1[1] != "), err.getMessage());
        // Whitespace between and inside tags is removed, and an empty open/close pair becomes a
        // self-closing tag.
        assertEquals("<a><b x=\"1\"/><c>t</c></a>", TestXml.clearXmlToCompare("<a>\n  <b x=\"1\"></b>\n  <c  >t</c>\n</a>"));
    }

    @Test
    void comparisonBranches() {
        NotEqualsInfo fields = TestEquals.fieldEquals(new Point(1, "a"), new Point(1, "b"));
        assertInstanceOf(FieldNotEqualsInfo.class, fields);
        assertEquals("name", ((FieldNotEqualsInfo) fields).field);
        assertNull(TestEquals.deepEquals(new Point(2, "p"), new Point(2, "p")));
        // An Integer and a Long with the same value count as different, whereas numEquals finds
        // two equal ints equal.
        assertNotNull(TestEquals.deepEquals(1, 1L));
        assertNull(TestEquals.numEquals(2, 2));
        assertNotNull(TestEquals.deepEquals(Map.of("k", 1), Map.of("k", 2)));
        // Sets compare regardless of element order.
        assertNull(TestEquals.deepEquals(Set.of(1, 2), Set.of(2, 1)));
        assertNotNull(TestEquals.deepEquals(ReadSet.of(1), ReadSet.of(2)));
        assertNull(TestEquals.deepEquals(ReadMap.of(Map.of("a", 1)), ReadMap.of(Map.of("a", 1))));
        assertNull(TestEquals.deepEquals(Flow.of(1, 2), Flow.of(1, 2)));
        assertNotNull(TestEquals.deepEquals(Flow.of(1, 2), Flow.of(1)));
        assertNotNull(TestEquals.streamEquals(new ByteArrayInputStream(new byte[]{1}), new ByteArrayInputStream(new byte[]{2})));
        // When exactly one side is null, the info has someNull set.
        assertTrue(TestEquals.deepEquals(null, "x").someNull);
        assertEquals("<a>t</a>", TestXml.clearXmlToCompare("<?xml version=\"1.0\"?>\n<a >t</a>"));
        Check.notEquals(1, 2);
        assertThrows(AssertionError.class, () -> Check.isTrue(false));
        // exceptionCatched passes when the block throws the given type and fails with
        // AssertionError when it throws nothing.
        Check.exceptionCatched(IllegalStateException.class, () -> { throw new IllegalStateException(); });
        assertThrows(AssertionError.class, () -> Check.exceptionCatched(IllegalStateException.class, () -> { }));
    }
}
