package com.e1c.base.io;

/**
 * Encodes any name into a name that is safe in every file system, and back.
 */
public interface IFileNameEncoder {
    String encodeName(String fileName);

    /**
     * Inverse of encodeName: decodeName(encodeName(n)) gives back n.
     */
    String decodeName(String fileName);

    /**
     * Encodes each name of the path, keeping the separators.
     */
    String encodePath(String path);

    String decodePath(String path);
}
