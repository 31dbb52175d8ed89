package com.e1c.base.exception;

/**
 * The folder does not exist or is not a folder.
 */
public class FolderNotFoundException extends FsException {

    /**
     * Extends FsException, unlike FileNotFoundException, so a catch of FsException does not see a
     * missing file.
     */
    public FolderNotFoundException(String message) {
        super(message);
    }

    public static FolderNotFoundException notFound(String path) {
        return new FolderNotFoundException("Folder not found: '" + path + "'");
    }

    public static FolderNotFoundException notFolder(String path) {
        return new FolderNotFoundException("Not a folder: '" + path + "'");
    }
}
