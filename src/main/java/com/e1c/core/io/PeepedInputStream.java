/*
 * Wraps a source stream and records every byte read from it, so that restore() can hand back a
 * stream that replays all recorded bytes from the start and then continues with the source.
 * Recorded bytes live in a growing in-memory buffer up to a cap; once the cap is reached, the
 * buffer is spilled to a temp file and emptied. mark/reset work only within the in-memory buffer,
 * and a spill invalidates the mark. close() deletes the temp file.
 */
package com.e1c.core.io;

import com.e1c.base.exception.FolderNotFoundException;
import com.e1c.core.MayClose;
import com.e1c.core.math.Calc;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class PeepedInputStream extends InputStream {

    protected final InputStream is;
    protected OutputStream os = null;
    protected String tempFilePath;
    protected final String tempFolderPath;
    protected byte[] buffer;
    protected int bufIndex = 0;
    // marked position in buffer, -1 if no valid mark
    protected int markPos = -1;
    protected int nFilled = 0;  // filled bytes in buffer
    /**
     * Most bytes requested from the source per refill, which is the rounded initial buffer size.
     */
    protected final int readPortionSize;
    protected final int maxBufferSize;
    /**
     * Total bytes spilled to the temp file, used to size the replay buffer in restore().
     */
    protected long nWrote = 0;
    /**
     * Set by restore() and close(); after that no more source reads happen, but bytes already in
     * the buffer are still served.
     */
    protected volatile boolean closed = false;
    
    public PeepedInputStream(InputStream is) {
        this(is, 2 * 1024, 1024 * 1024, null);
    }
    
    public PeepedInputStream(InputStream is, int maxBufferSize) {
        this(is, 2 * 1024, maxBufferSize, null);
    }
    
    public PeepedInputStream(InputStream is, int initBufferSize, int maxBufferSize, String tempFolderPath) {
        this.is = Objects.requireNonNull(is);
        this.tempFolderPath = tempFolderPath;
        if(this.tempFolderPath != null && !Fs.exists(this.tempFolderPath))
            throw FolderNotFoundException.notFound(this.tempFolderPath);
        // Rounds down to an even size of at least 2; for example, 2049 becomes 2048 and 1 becomes
        // 2.
        initBufferSize = (initBufferSize / 2) * 2;
        if(initBufferSize < 2)
            initBufferSize = 2;
        this.readPortionSize = initBufferSize;
        int numBufs = maxBufferSize / initBufferSize;
        if(numBufs <= 0)
            numBufs = 1;
        int log2 = Calc.log2(numBufs);
        if(log2 == 0)
            log2 = 1;
        // The cap becomes initBufferSize times a power of two, at least twice initBufferSize, so
        // the doubling in ensureCapacity lands on it exactly; for example, max 1000 with init 2048
        // gives numBufs 1, log2 forced to 1, and cap 4096.
        maxBufferSize = initBufferSize*(1<<log2);
        if(maxBufferSize <= initBufferSize)
            maxBufferSize = initBufferSize*2;
        this.maxBufferSize = maxBufferSize;
        this.buffer = new byte[initBufferSize];
        this.bufIndex = 0;
        this.nFilled = 0;
    }
    
    /**
     * Stops this stream from reading further and returns the recorded bytes followed by the unread
     * rest of the source.
     */
    public synchronized CombinedInputStream restore() throws IOException {
        closed = true;
        if(os != null) {
            writeBuffer();
            os.flush();
            os.close();
            buffer = new byte[0];
            // The replay buffer is never larger than the spilled data, capped at 8192 bytes.
            int tempBufferSize = (int) (nWrote < 8192 ? nWrote : 8192);
            TempFileInputStream fis = new TempFileInputStream(tempFilePath, tempBufferSize);
            return new CombinedInputStream(fis, is);
        } else {
            // Replays from offset 0, so bytes already consumed by read() are returned again, not
            // just the unread part.
            ByteArrayInputStream bis = new ByteArrayInputStream(buffer, 0, nFilled);
            CombinedInputStream cis = new CombinedInputStream(bis, is);
            buffer = new byte[0];
            bufIndex = 0;
            nFilled = 0;
            return cis;
        }
    }

    @Override
    public int read() throws IOException {
        
        if(bufIndex < nFilled)
            return buffer[bufIndex++] & 0xFF;
        if(closed)
            return -1;

        // A full buffer is spilled before growing, so memory stays at or below maxBufferSize.
        if(nFilled >= maxBufferSize)
            writeBuffer();
        ensureCapacity(nFilled + readPortionSize);
        // bufIndex equals nFilled here, so new bytes are appended right after the recorded ones.
        int nRead = is.read(buffer, bufIndex, Math.min(buffer.length - bufIndex, readPortionSize));
        
        // A zero-byte read is treated as end of stream by this single-byte read.
        if(nRead <= 0)
            return -1;
        nFilled += nRead;
        
        if(bufIndex < nFilled)
            return buffer[bufIndex++] & 0xFF;
        return -1;
        
    }
    
    @Override
    public int read(byte[] b, int off, int len) throws IOException {

        int nRead = 0;
        
        while(nRead < len) {
            
            if(bufIndex < nFilled) {
                final int mayRead = Math.min(nFilled - bufIndex, len - nRead);
                System.arraycopy(buffer, bufIndex, b, off, mayRead);
                bufIndex += mayRead;
                nRead += mayRead;
                off += mayRead;
            }
            
            if(nRead == len)
                break;
            
            if(closed)
                return -1;
            
            if(nFilled >= maxBufferSize)
                writeBuffer();
            
            ensureCapacity(nFilled + readPortionSize);
            int nr = is.read(buffer, bufIndex, Math.min(buffer.length - bufIndex, readPortionSize));
            if(nr < 0)
                return nRead == 0 ? -1 : nRead;
            // A zero-byte source read ends the loop and returns the partial count.
            if(nr == 0)
                break;
            nFilled += nr;
            
        }
        
        return nRead;
        
    }
    
    @Override
    public int available() throws IOException {
        // Counts unread buffered bytes plus whatever the source reports.
        return (nFilled - bufIndex) + is.available();
    }
    
    protected void ensureCapacity(int capacity) {
        if(capacity > buffer.length) {
            // Growth doubles the length; new capacity is at most one read portion past the current
            // length, so doubling always covers it.
            final int newCap = Math.max(buffer.length << 1, capacity);
            byte[] tmp = new byte[newCap];
            System.arraycopy(buffer, 0, tmp, 0, buffer.length);
            buffer = tmp;
        }
    }
    
    /**
     * The temp file is created on the first spill. After writing, the buffer is logically emptied
     * and the mark is dropped, because marked bytes are no longer in memory.
     */
    protected void writeBuffer() throws IOException {
        if(os == null) {
            tempFilePath = Fs.createTempFile(null, "peeped", tempFolderPath);
            os = new FileOutputStream(tempFilePath);
        }
        os.write(buffer, 0, nFilled);
        os.flush();
        nWrote += nFilled;
        markPos = -1;
        nFilled = 0;
        bufIndex = 0;
    }

    @Override
    public synchronized void mark(int readlimit) {
        // The mark stays valid only until the buffer reaches the cap, so a readlimit beyond the
        // remaining room is rejected up front.
        int canRead = maxBufferSize - bufIndex;
        if(readlimit > canRead)
            throw new IllegalArgumentException("This stream can give only " + canRead + " bytes before the mark position becomes invalid.");
        markPos = bufIndex;
    }

    @Override
    public synchronized void reset() throws IOException {
        if(markPos < 0)
            throw new IOException("Can not reset the stream to marked position. It became invalid.");
        bufIndex = markPos;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void close() throws IOException {
        if(closed)
            return;
        closed = true;
        
        // If spilling or closing the temp file fails, the error and the source stream are passed
        // to MayClose.closeOne before the error is rethrown.
        try {
            if(os != null) {
                try {
                    writeBuffer();
                } finally {
                    os.close();
                    Fs.deleteFileIfExists(tempFilePath);
                }
            }
        } catch(Exception e) {
            MayClose.closeOne(e, is);
            throw e;
        }
        
        buffer = new byte[0];
        bufIndex = 0;
        nFilled = 0;
        is.close();
    }

}
