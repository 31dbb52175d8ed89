package com.e1c.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

// Read from input stream, encode output bytes with an OutputStream (Deflator, for example)
public class OutputEncoderAsInputStream extends InputStream {
    
    protected InputStream inputStream;
    protected OutputStream outputStream;
    protected ByteArrayOutputStreamEx bufferStream = new ByteArrayOutputStreamEx(512);
    protected byte[] tempBuffer = new byte[512];
    protected int bufferPos = 0;
    protected AtomicBoolean closed = new AtomicBoolean();
    protected boolean inputEnded = false;
    
    public OutputEncoderAsInputStream(InputStream inputStream, Function<OutputStream, OutputStream> encoder) {
        this.inputStream = Objects.requireNonNull(inputStream);
        // The encoder must write into bufferStream; fillBufferStream only sees output that lands
        // there.
        this.outputStream = encoder.apply(bufferStream);
    }
    
    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if(len == 0)
            return 0;
        int nRead = 0;
        while(len > 0) {
            // A false return means the input has ended and every encoded byte has been read.
            if(bufferPos >= bufferStream.size())
                if(!fillBufferStream())
                    return nRead == 0 ? -1 : nRead;
            int nCopy = Math.min(bufferStream.size() - bufferPos, len);
            System.arraycopy(bufferStream.getBuffer(), bufferPos, buf, off, nCopy);
            off += nCopy;
            len -= nCopy;
            bufferPos += nCopy;
            nRead += nCopy;
        }
        return nRead;
    }
    
    @Override
    public int read() throws IOException {
        if(bufferPos < bufferStream.size()) {
            byte value = bufferStream.getByte(bufferPos++);
            return value & 0xFF;
        } else if(fillBufferStream()) {
            byte value = bufferStream.getByte(bufferPos++);
            return value & 0xFF;
        }
        return -1;
    }
    
    protected boolean fillBufferStream() throws IOException {
        bufferStream.reset();
        bufferPos = 0;
        // An encoder may hold back what it is given, so input is read until encoded bytes appear.
        // On end of input the encoder is flushed and closed so that trailing encoded bytes reach
        // bufferStream before the final read.
        while(bufferStream.size() == 0 && !inputEnded) {
            int bytesRead = inputStream.read(tempBuffer, 0, tempBuffer.length);
            if(bytesRead != -1)
                outputStream.write(tempBuffer, 0, bytesRead);
            else {
                outputStream.flush();
                outputStream.close();
                inputEnded = true;
            }
        }
        return bufferStream.size() > 0;
    }

    @Override
    public void close() throws IOException {
        // The compareAndSet makes repeated close calls close the two streams only once.
        if(closed.compareAndSet(false, true)) {
            inputStream.close();
            outputStream.close();
        }
    }
    
}
