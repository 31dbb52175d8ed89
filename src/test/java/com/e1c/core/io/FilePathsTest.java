/*
 * Checks Fn's path-string helpers, which treat slash and backslash alike as separators, and
 * PathByPattern, which pairs a root and its search patterns with matched names to rebuild a full
 * path.
 */
package com.e1c.core.io;

import com.e1c.base.text.parsers.ParsedValue;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class FilePathsTest {

    @Test
    void filePathStrings() {
        // Mixed separators both split the path, leaving c.txt as the last segment.
        assertEquals("c.txt", Fn.getFileName("a/b\\c.txt"));
        assertEquals("a/b/", Fn.getParentFolder("a/b/c/"));
        // A trailing blank segment is ignored, giving the last real folder name.
        assertEquals("b", Fn.getFolderName("a/b/ "));
        // The dot in folder D.d is not used; the extension comes from the file name and is
        // returned lowercased.
        assertEquals(".txt", Fn.getFileExtension("D.d/F.TXT"));
        assertEquals(-1, Fn.fileExtensionIndex("a.d/file"));
        if (File.separatorChar == '/') {
            // buildPath trims each part and avoids doubled separators; checked only where the
            // separator is a slash.
            assertEquals("/a/b/c", Fn.buildPath("/a/", " b ", "c/"));
        }
        // The prefix check skips the leading separator and ignores case.
        assertTrue(Fn.pathStartsWith("/abc", "AB"));
        ParsedValue<String> first = Fn.fetchFirstName("/ ab /c");
        assertEquals("ab", first.value);
        // The range starts at index 2, after the slash and blank, and spans the two letters,
        // excluding surrounding blanks.
        assertEquals(2, first.range.start);
        assertEquals(2, first.range.length);
    }

    @Test
    void extensionsPatternsAndPaths() {
        assertEquals("a/b.md", Fn.replaceFileExtension("a/b.txt", ".md"));
        assertEquals("a/b", Fn.removeFileExtension("a/b.txt"));
        Fn.SplitExt split = Fn.splitFileExtension("x.tar.gz");
        assertEquals("x.tar", split.withoutExt);
        assertEquals(".gz", split.extension);
        assertTrue(Fn.isSearchPattern("a*.txt"));
        assertFalse(Fn.isSearchPattern("a.txt"));
        assertTrue(Fn.isFileSeparator('\\'));
        // A path ending in a separator has an empty file name, and a path of separators only has
        // no first name.
        assertEquals("", Fn.getFileName("a/"));
        assertTrue(Fn.fetchFirstName("///").isEmpty());
        assertFalse(Fn.pathStartsWith("/abc", "x"));
        // doc is shorter than DOCUMENTS, so it cannot start with it.
        assertFalse(Fn.pathStartsWith("/doc", "DOCUMENTS"));
        PathByPattern p = new PathByPattern("root", new String[]{"a*", "*.txt"}, new String[]{"a1", "x.txt"});
        assertEquals(Fn.buildPath("root", "a1", "x.txt"), p.buildPath());
        // Pattern and name arrays must have equal lengths.
        assertThrows(IllegalArgumentException.class, () -> new PathByPattern("root", new String[]{"a*"}, new String[]{"a1", "x.txt"}));
    }
}
