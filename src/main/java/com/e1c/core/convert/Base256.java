/*
 * Converts int and long values to and from fixed-width byte arrays through ByteBuffer, with
 * big-endian order under BE and little-endian order under LE. Each convertInt and convertLong call
 * returns one shared stateless converter, which is built when its static holder class is first
 * used. toBytes writes the value into a new 4- or 8-byte buffer and returns that buffer's array.
 * fromBytes copies the given bytes into a new buffer of the same width, flips it and reads the
 * value back from the start.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IIntToBytes;
import com.e1c.base.convert.ILongToBytes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Base256
{
    /**
     * Width of an encoded int. fromBytes needs exactly this many bytes: put throws
     * BufferOverflowException on more, and getInt throws BufferUnderflowException on fewer.
     */
    static final int MaxBytesInt = 4;
    /**
     * Width of an encoded long, with the same exact-length rule in fromBytes for 8 bytes.
     */
    static final int MaxBytesLong = 8;
    
    public static class BE
    {
        /**
         * The JVM initializes this holder only on first access to HOLDER_INSTANCE, so the
         * converter is created lazily and only once.
         */
        static class IntToBytesHolder
        {
            public final static IIntToBytes HOLDER_INSTANCE = new IIntToBytes()
            {
                public byte[] toBytes(int value)
                {
                    var bb = ByteBuffer.allocate(MaxBytesInt);
                    // Big-endian puts the most significant byte first, so 258 gives {0, 0, 1, 2}.
                    bb.order(ByteOrder.BIG_ENDIAN).putInt(value);
                    // For a heap buffer, array() is the backing array itself, exactly 4 long, so
                    // no copy is made.
                    return bb.array();
                }

                public int fromBytes(byte[] bytes) 
                { 
                    // The whole array is decoded, so it must hold exactly 4 bytes.
                    return fromBytes(bytes, 0, bytes.length); 
                }

                public int fromBytes(byte[] bytes, int offset, int len)
                {
                    var bb = ByteBuffer.allocate(MaxBytesInt);
                    bb.order(ByteOrder.BIG_ENDIAN).put(bytes, offset, len);
                    // flip sets the limit to the bytes written and the position to 0, so getInt
                    // reads from the first copied byte; {0, 0, 1, 0} gives 256.
                    bb.flip();
                    return bb.getInt();
                }
            };
        }

        static class LongToBytesHolder
        {
            public final static ILongToBytes HOLDER_INSTANCE = new ILongToBytes()
            {
                public byte[] toBytes(long value)
                {
                    var bb = ByteBuffer.allocate(MaxBytesLong);
                    // 1L gives seven zero bytes followed by 1.
                    bb.order(ByteOrder.BIG_ENDIAN).putLong(value);
                    return bb.array();
                }

                public long fromBytes(byte[] bytes) 
                { 
                    return fromBytes(bytes, 0, bytes.length); 
                }

                public long fromBytes(byte[] bytes, int offset, int len)
                {
                    var bb = ByteBuffer.allocate(MaxBytesLong);
                    bb.order(ByteOrder.BIG_ENDIAN).put(bytes, offset, len);
                    bb.flip();
                    return bb.getLong();
                }
            };
        }
        
        public static IIntToBytes convertInt()
        {
            return IntToBytesHolder.HOLDER_INSTANCE;
        }
        
        public static ILongToBytes convertLong()
        {
            return LongToBytesHolder.HOLDER_INSTANCE;
        }
    }
    
    public static class LE
    {
        static class IntToBytesHolder
        {
            public final static IIntToBytes HOLDER_INSTANCE = new IIntToBytes()
            {
                public byte[] toBytes(int value)
                {
                    var bb = ByteBuffer.allocate(MaxBytesInt);
                    // Little-endian puts the least significant byte first, so 258 gives {2, 1, 0,
                    // 0}.
                    bb.order(ByteOrder.LITTLE_ENDIAN).putInt(value);
                    return bb.array();
                }

                public int fromBytes(byte[] bytes) 
                { 
                    return fromBytes(bytes, 0, bytes.length); 
                }

                public int fromBytes(byte[] bytes, int offset, int len)
                {
                    var bb = ByteBuffer.allocate(MaxBytesInt);
                    bb.order(ByteOrder.LITTLE_ENDIAN).put(bytes, offset, len);
                    bb.flip();
                    // {0, 1, 0, 0} read little-endian gives 256.
                    return bb.getInt();
                }
            };
        }
        
        static class LongToBytesHolder
        {
            public final static ILongToBytes HOLDER_INSTANCE = new ILongToBytes()
            {
                public byte[] toBytes(long value)
                {
                    var bb = ByteBuffer.allocate(MaxBytesLong);
                    bb.order(ByteOrder.LITTLE_ENDIAN).putLong(value);
                    return bb.array();
                }

                public long fromBytes(byte[] bytes) 
                { 
                    return fromBytes(bytes, 0, bytes.length); 
                }

                public long fromBytes(byte[] bytes, int offset, int len)
                {
                    var bb = ByteBuffer.allocate(MaxBytesLong);
                    bb.order(ByteOrder.LITTLE_ENDIAN).put(bytes, offset, len);
                    bb.flip();
                    // The eight bytes {1, 0, 0, 0, 0, 0, 0, 0} give 1.
                    return bb.getLong();
                }
            };
        }
        
        public static IIntToBytes convertInt()
        {
            return IntToBytesHolder.HOLDER_INSTANCE;
        }
        
        public static ILongToBytes convertLong()
        {
            return LongToBytesHolder.HOLDER_INSTANCE;
        }        
    }
}
