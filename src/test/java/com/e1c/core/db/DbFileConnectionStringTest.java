/*
 * Verifies DbFileConnectionString, which pairs a file path with an AccessMode and renders them as
 * a file URI whose mode query parameter holds r, w or rw, and reads the mode back from such a URI.
 */
package com.e1c.core.db;

import com.e1c.base.io.AccessMode;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.URI;

import static org.junit.jupiter.api.Assertions.*;

class DbFileConnectionStringTest {

    @Test
    void fileDatabaseConnectionStrings() throws Exception {
        DbFileConnectionString cs = DbFileConnectionString.of("/data/app.db", AccessMode.Read_Write);
        // The exact URI text depends on the path separator, so it is checked only where the
        // separator is a slash.
        if (File.separatorChar == '/') {
            assertEquals("file:/data/app.db?mode=rw", cs.toString());
            assertEquals("/data/app.db", cs.getPath());
        }
        // of returns the very same instance for an equal path and mode.
        assertSame(cs, DbFileConnectionString.of("/data/app.db", AccessMode.Read_Write));
        assertEquals(AccessMode.Read_Write, cs.getAccessMode());
        assertEquals(AccessMode.Write, DbFileConnectionString.getAccessMode(new URI("file:/x?mode=w")));
        // An unknown mode letter is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> DbFileConnectionString.getAccessMode(new URI("file:/x?mode=x")));
    }

    @Test
    void modesAndEquality() throws Exception {
        assertEquals("mode=r", DbFileConnectionString.toQueryParam(AccessMode.Read));
        // The mode parameter is found among other query parameters, and wr is read as Read_Write;
        // a URI with no mode parameter throws.
        assertEquals(AccessMode.Read_Write, DbFileConnectionString.getAccessMode(new URI("file:/x?a=1&mode=wr")));
        assertThrows(IllegalArgumentException.class, () -> DbFileConnectionString.getAccessMode(new URI("file:/x?a=1")));
        DbFileConnectionString read = DbFileConnectionString.of("/data/app.db", AccessMode.Read);
        assertNotEquals(read, DbFileConnectionString.of("/data/app.db", AccessMode.Write));
        // The mode survives the round trip through getUri.
        assertEquals(AccessMode.Read, DbFileConnectionString.getAccessMode(read.getUri()));
    }
}
