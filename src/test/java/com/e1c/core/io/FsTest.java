/*
 * Tests the Fs file-system helpers inside a JUnit temporary folder: backup naming, replacing one
 * file by another, search-pattern to regex translation, pattern-driven file search, temp folders
 * released through a shared reference, sizes, listing, clearing, creating, moving and deleting.
 * The write helper creates parent folders first, so each test can lay out nested trees in one
 * call.
 */
package com.e1c.core.io;

import com.e1c.base.ISharedRef;
import com.e1c.base.exception.FileNotFoundException;
import com.e1c.base.exception.FolderNotFoundException;
import com.e1c.base.exception.IllegalFormatException;
import com.e1c.core.collection.LineList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

class FsTest {

    static void write(Path p, String text) throws IOException {
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    @Test
    void fileSystemOperations(@TempDir Path dir) throws IOException {
        String d = dir.toString();
        write(dir.resolve("file1.txt"), "old");
        // With file1.txt present, the generated backup name inserts _1 before the extension.
        assertEquals("file1_1.txt", Fs.generateBackupName(d, "file1.txt", null, 1).backupName);
        write(dir.resolve("a.txt"), "old");
        write(dir.resolve("a.new"), "new");
        // replaceFile puts a.new in place of a.txt: the new content wins and the source name is
        // gone.
        Fs.replaceFile(d, "a.txt", "a.new");
        assertEquals("new", Files.readString(dir.resolve("a.txt")));
        assertFalse(Files.exists(dir.resolve("a.new")));
        Pattern p = Fs.searchPatternToRegex("a?.txt");
        // ? stands for exactly one character and matching ignores case, so AB.txt matches and
        // a.txt does not.
        assertTrue(p.matcher("AB.txt").matches());
        assertFalse(p.matcher("a.txt").matches());
        Path root = dir.resolve("root");
        write(root.resolve("a1").resolve("x.txt"), "x");
        write(root.resolve("b").resolve("y.txt"), "y");
        // Each pattern matches one level: a* picks folder a1 and not b, then *.txt picks x.txt
        // inside it.
        List<PathByPattern> found = LineList.copy(Fs.findFilePaths(root.toString(), new String[]{"a*", "*.txt"}));
        assertEquals(1, found.size());
        assertEquals(root.resolve("a1").resolve("x.txt").toString(), found.get(0).buildPath());
        ISharedRef<String> temp = Fs.createTempFolder("t", null, d);
        String tempPath = temp.get();
        assertTrue(Fs.folderExists(tempPath));
        // Closing the shared reference deletes the temporary folder.
        temp.close();
        assertFalse(new File(tempPath).exists());
    }

    @Test
    void foldersFilesAndPatterns(@TempDir Path dir) throws IOException {
        String d = dir.toString();
        write(dir.resolve("sub").resolve("deep").resolve("f.txt"), "12345");
        write(dir.resolve("sub").resolve("g.txt"), "1");
        // The folder size sums all nested files: 5 bytes plus 1 gives 6.
        assertEquals(6, Fs.calcFolderSize(d));
        assertEquals(5, Fs.getFileSize(dir.resolve("sub/deep/f.txt").toString()));
        assertThrows(FileNotFoundException.class, () -> Fs.getFileSize(dir.resolve("nope").toString()));
        // A missing file and a missing folder raise different exception types.
        assertThrows(FolderNotFoundException.class, () -> Fs.getFreeSpace(dir.resolve("nope").toString()));
        assertTrue(Fs.getFreeSpace(d) > 0);
        // Listing is not recursive: only the direct subfolder sub is returned, and only g.txt
        // among the files of sub.
        assertEquals(List.of(dir.resolve("sub").toString()), LineList.copy(Fs.listFolders(d)));
        assertEquals(List.of(dir.resolve("sub/g.txt").toString()), LineList.copy(Fs.listFiles(dir.resolve("sub").toString())));
        // The upper-case pattern *.TXT finds g.txt because matching ignores case.
        assertEquals(dir.resolve("sub/g.txt").toString(), Fs.findSingleFile(dir.resolve("sub").toString(), "*.TXT"));
        // The count 3 matches the entries under sub: folder deep, its f.txt and g.txt.
        assertEquals(3, Fs.clearFolder(dir.resolve("sub").toString()));
        assertFalse(Fs.folderIsNotEmpty(dir.resolve("sub").toString()));
        // Regex metacharacters in a pattern are escaped, so they match literally and + does not
        // mean repetition.
        assertTrue(Fs.searchPatternToRegex("$a(1)|c++^.txt").matcher("$a(1)|c++^.txt").matches());
        assertFalse(Fs.searchPatternToRegex("c++.txt").matcher("c.txt").matches());
        // A separator inside a pattern is rejected with IllegalFormatException.
        assertThrows(IllegalFormatException.class, () -> Fs.searchPatternToRegex("a/b"));
        // A bare name with no folder part covers createPathAndFile when there is no parent to
        // create; the nanoTime suffix avoids clashing with files already in the working folder,
        // and finally removes the file.
        String bare = "fs-test-" + System.nanoTime() + ".tmp";
        try {
            Fs.createPathAndFile(bare);
            assertTrue(Fs.fileExists(bare));
        } finally {
            Fs.deleteFileIfExists(bare);
        }
        Fs.createPathAndFile(dir.resolve("x/y/z.txt").toString());
        assertTrue(Fs.fileExists(dir.resolve("x/y/z.txt").toString()));
        Fs.backupFolder(d, "x");
        // After backupFolder, no entry named x remains in the folder.
        assertFalse(Fs.exists(d, "x"));
        Fs.moveFolder(dir.resolve("sub").toString(), dir.resolve("moved").toString());
        assertTrue(Fs.folderExists(dir.resolve("moved").toString()));
        String tmp = Fs.createTempFile("p", ".s", d);
        assertTrue(new File(tmp).getName().startsWith("p"));
        Fs.deleteFile(tmp);
        // Deleting a missing file throws FileNotFoundException, unlike deleteFileIfExists.
        assertThrows(FileNotFoundException.class, () -> Fs.deleteFile(tmp));
    }
}
