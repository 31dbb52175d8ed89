/*
 * Builds section trees and checks lookup by path and by id, params read as strings or parsed to
 * the default's type, ordered listing and removal of indexed sections, runs of indexed params, and
 * SectionId equality, hashing and path parsing.
 */
package com.e1c.core.config;

import com.e1c.base.config.IConfigSectionReader;
import com.e1c.base.id.IndexId;
import com.e1c.base.id.TextId;
import com.e1c.base.order.Order;
import com.e1c.core.collection.LineList;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ConfigSectionTest {

    @Test
    void configSections() {
        ConfigSection root = new ConfigSection(SectionId.of("root"), null);
        ConfigSection db = new ConfigSection(SectionId.of("db"), root);
        // A section made with a parent is only reachable after the parent also registers it with
        // setSection.
        root.setSection(db);
        ConfigSection table = new ConfigSection(SectionId.of("table", TextId.of("users")), db);
        db.setSection(table);
        table.setParam(TextId.of("rows"), "10");
        // A path step of the form table[@id=users] picks the child by its text id; the value comes
        // back as the stored string.
        assertEquals("10", root.getParam("db/table[@id=users]", "rows", null));
        // The int default makes the string "10" come back as the number 10.
        assertEquals(10, table.getParam("rows", 0));
        assertNull(root.getSection("db/x"));
        // Ids that differ only in their third argument are equal.
        assertTrue(SectionId.of("a", 1, 5).equals(SectionId.of("a", 1, 9)));
    }

    @Test
    void sectionsParamsAndOrder() {
        ConfigSection root = new ConfigSection(SectionId.of("root"), null);
        for (int i : new int[]{2, 0, 1}) {
            // Items are added in the order 2, 0, 1, so the sorted listing below has to reorder
            // them.
            root.setSection(new ConfigSection(SectionId.of("item", i, 0), root));
        }
        root.setSection(new ConfigSection(SectionId.of("other"), root));
        List<Integer> ascending = new LineList<>();
        root.getSections("item", Order.Ascending).reduce().forEach(s -> { ascending.add(((IndexId) s.getId().getId()).getValue()); });
        assertEquals(List.of(0, 1, 2), ascending);
        List<Integer> descending = new LineList<>();
        root.copySectionIds("item", Order.Descending).forEach(id -> descending.add(id.getId().getOrder()));
        assertEquals(List.of(2, 1, 0), descending);
        assertEquals(3, root.getSectionIds("item").reduce().count());
        IConfigSectionReader item = root.getSection(SectionPath.parse("item[1]"));
        // The path form item[1] finds nothing here, while the id built by SectionId.of("item", 1)
        // does find the section.
        assertNull(item);
        assertNotNull(root.getSection(SectionId.of("item", 1)));
        root.removeSection(SectionId.of("item", 1));
        assertNull(root.getSection(SectionId.of("item", 1)));

        root.setParam(SectionId.of("p", IndexId.of(0)), "a");
        root.setParam(SectionId.of("p", IndexId.of(1)), "b");
        root.setParam(SectionId.of("p", IndexId.of(3)), "d");
        // Indexed params are read from 0 until the first gap: 0 and 1 exist, 2 does not, so "d" at
        // 3 is left out.
        assertEquals(List.of("a", "b"), root.getParams("p", ""));
        root.setParam(TextId.of("flag"), "true");
        // The boolean default makes the string "true" come back as true.
        assertEquals(true, root.getParam("flag", false));
        assertEquals("x", root.getParam("missing", "x"));
        assertEquals("a".hashCode(), SectionId.of("a").hashCode());
        // A SectionId equals a TextId with the same text, and its hash is the string's hash.
        assertEquals(SectionId.of("db"), TextId.of("db"));
        assertEquals(2, SectionPath.parse("a/b[@id=x]").getPath().length);
        // A path made of only "/" is rejected.
        assertThrows(IllegalArgumentException.class, () -> SectionPath.parse("/"));
    }
}
