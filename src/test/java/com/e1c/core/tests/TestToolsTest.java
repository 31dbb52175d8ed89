/*
 * Checks the TestTools helpers: building a stream from ints, filling a byte array, timing a block
 * and loading classpath resources. It also checks that App settings report the JVM temp directory
 * as the temp folder.
 */
package com.e1c.core.tests;

import com.e1c.core.app.App;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStream;

import static org.junit.jupiter.api.Assertions.*;

class TestToolsTest {

    @Test
    void testHelpersAndApplicationResources() throws IOException {
        InputStream s = TestTools.newStream(1, 2, 255, 256);
        // Each int is narrowed to a byte, so 255 becomes -1 and 256 becomes 0.
        assertArrayEquals(new byte[]{1, 2, -1, 0}, s.readAllBytes());
        // The fill starts at -128 and rises by one per position.
        assertArrayEquals(new byte[]{-128, -127, -126, -125}, TestTools.fillBytes(new byte[4]));
        assertNotNull(TestTools.calcExecution(() -> { }));
        // A missing path raises IllegalArgumentException carrying the path instead of returning
        // null.
        IllegalArgumentException missing = assertThrows(IllegalArgumentException.class, () -> TestTools.getResource("no/such"));
        assertEquals("Resource not found by path: no/such", missing.getMessage());
        assertEquals(System.getProperty("java.io.tmpdir"), App.settings().getTempFolder());
        // The test's own class file is a resource that is sure to exist on the classpath.
        try (InputStream own = TestTools.getResource("com/e1c/core/tests/TestToolsTest.class")) {
            assertTrue(own.readAllBytes().length > 0);
        }
    }
}
