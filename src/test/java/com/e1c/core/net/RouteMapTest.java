/*
 * Checks RouteMap lookups by path segments: matching ignores case, * matches the rest of a path, ?
 * matches one segment, and an empty route catches everything else.
 */
package com.e1c.core.net;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RouteMapTest {

    @Test
    void routePathsToValuesWithWildcards() {
        RouteMap<Integer> routes = new RouteMap<>();
        assertNull(routes.put("/api/users", 1));
        routes.put("/api/*", 2);
        routes.put("/x/?/y", 3);
        assertEquals(1, routes.get("/API/users"));
        assertEquals(2, routes.get("/api/other/deep"));
        assertEquals(3, routes.get("/x/q/y"));
        assertNull(routes.get("/nope"));
        // * also matches zero remaining segments.
        assertEquals(2, routes.get("/api"));
        assertEquals(1, routes.put("/api/users", 4));
    }

    @Test
    void putReturnsOnlyTheValueItReplaced() {
        RouteMap<Integer> routes = new RouteMap<>();
        assertNull(routes.put("/a", 1));
        // put returns only the value it replaced at the exact path, so a value on a prefix such as
        // /a does not count.
        assertNull(routes.put("/a/b", 2));
        assertEquals(2, routes.get(List.of("a", "b")));
        routes.put("x\\y", 5);
        assertEquals(5, routes.get("x\\y"));
        // A backslash is not a separator, so x\y is a single segment.
        assertNull(routes.get("x/y"));
        routes.put("", 9);
        assertEquals(9, routes.get("/unknown"));
    }
}
