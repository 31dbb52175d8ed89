/*
 * Checks that SharedFile hands all openers in one mode the same object, made by the factory on
 * first open and closed by the closer after the last reference is released; a conflicting mode is
 * refused by tryOpen, and the file rejects opens once closed.
 */
package com.e1c.core.concurrent;

import com.e1c.base.ISharedRef;
import com.e1c.base.exception.ObjectClosedException;
import com.e1c.base.io.AccessMode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SharedFileTest {

    @Test
    void shareOneFileObject(@TempDir Path dir) {
        List<AccessMode> created = new ArrayList<>();
        List<String> closed = new ArrayList<>();
        SharedFile<String> sf = new SharedFile<>(dir.resolve("lock").toString(), mode -> {
            created.add(mode);
            return "file-" + created.size();
        }, closed::add);
        ISharedRef<String> r1 = sf.open(AccessMode.Read);
        ISharedRef<String> r2 = sf.open(AccessMode.Read);
        // Both readers get one object, and the factory ran once.
        assertSame(r1.get(), r2.get());
        assertEquals(List.of(AccessMode.Read), created);
        // A write open while readers hold the file returns null instead of waiting; the timeout
        // fails the test if it blocks.
        assertNull(assertTimeoutPreemptively(Duration.ofSeconds(2), () -> sf.tryOpen(AccessMode.Write)));
        r1.close();
        r2.close();
        // The object is closed only after both references are released, and only once.
        assertEquals(List.of("file-1"), closed);
        ISharedRef<String> w = sf.open(AccessMode.Write);
        assertEquals(List.of(AccessMode.Read, AccessMode.Write), created);
        assertEquals("file-2", w.get());
        w.close();
        // After the writer closes, a new read open makes a fresh object, the third one.
        ISharedRef<String> tried = sf.tryOpen(AccessMode.Read);
        assertEquals("file-3", tried.get());
        tried.close();
        sf.close();
        assertTrue(sf.isClosed());
        assertThrows(ObjectClosedException.class, () -> sf.open(AccessMode.Read));
    }
}
