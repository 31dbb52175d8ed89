/*
 * Keeps one open read-write RandomAccessFile per path id from Fs.getPathId in a static map, and
 * hands out shared references to it.
 */
package com.e1c.core.concurrent;

import com.e1c.base.ISharedRef;
import com.e1c.base.id.IId;
import com.e1c.core.SharedRef;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.io.Fs;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class LockRandomAccessFile {

    final static ConcurrentMap<IId, SharedRef<RandomAccessFile>> files
            = new ConcurrentHashMap<IId, SharedRef<RandomAccessFile>>();

    public static ISharedRef<RandomAccessFile> open (String lockFilePath) {

        IId id = Fs.getPathId(lockFilePath);

        // ConcurrentHashMap runs compute atomically per key, so concurrent openers of one path do
        // not both open a file. If tryShare yields null for the stored reference, a newly opened
        // file replaces it.
        return files.compute(id, (k, oldRef) -> {
            try {
                if (oldRef == null)
                    return new SharedRef<> (new RandomAccessFile(lockFilePath, "rw"));

                SharedRef<RandomAccessFile> sRef = oldRef.tryShare();

                if (sRef == null)
                    sRef = new SharedRef<> (new RandomAccessFile(lockFilePath, "rw"));

                return sRef;
            } catch (FileNotFoundException e) {
                throw ErrorTools.smartWrap(e);
            }
        });
    }
}
