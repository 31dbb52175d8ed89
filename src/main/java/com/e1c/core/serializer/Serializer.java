/*
 * Converts values of a fixed set of Java types to and from a tagged binary form on IDataOutput and
 * IDataInput. Every value starts with a one-byte tag from Markers: NULL for a null reference, or
 * otherwise a tag for the value's kind followed by its payload. Each nested class implements
 * IObjectSerializer for one type. Its serialize writes the tag and then the payload. Its
 * deserialize reads the tag, returns null on NULL, and otherwise checks the tag before reading the
 * payload in the order it was written. The static helpers encode BigInteger and BigDecimal for
 * BigInt and BigDec, and checkMarker is shared by the serializers that accept a single non-null
 * tag.
 */
package com.e1c.core.serializer;

import com.e1c.base.exception.SerializeException;
import com.e1c.base.io.IDataInput;
import com.e1c.base.io.IDataOutput;
import com.e1c.base.serializer.IObjectSerializer;
import com.e1c.core.collection.En;
import com.e1c.core.text.Utf8;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Enumeration;

/**
 * None of the nested serializers has fields, so an instance keeps nothing between calls and can be
 * reused for any number of values.
 */
public class Serializer
{
    /**
     * One-byte tags written ahead of each payload. A reader accepts only the tag its matching
     * writer puts down, so changing a value here makes data already written unreadable. All values
     * lie in 0..0x7F, so a tag read back as a signed byte still compares equal to its int
     * constant.
     */
    public static interface Markers
    {
        /**
         * Every serializer in this class encodes a null reference as this tag alone, with no
         * payload after it.
         */
        public static final int NULL = 0x00;
        public static final int OBJECT = 0x01;
        public static final int SHORT_STRING = 0x02;
        public static final int LONG_STRING = 0x03;      
        public static final int VAR_ARRAY  = 0x04;
        public static final int SOLID_ARRAY = 0x05;
        public static final int PRIM_ARRAY = 0x06;
        public static final int OBJ_REF = 0x07;

        /**
         * The primitive tags also serve as array tags: ByteArray, IntArray and the other array
         * serializers write one of these ahead of the whole array.
         */
        public static final int BYTE = 0x10;
        public static final int BOOL = 0x11;
        public static final int SHORT = 0x12;
        public static final int CHAR = 0x13;
        public static final int INT = 0x14;
        public static final int LONG = 0x15;
        public static final int FLOAT = 0x16;
        public static final int DOUBLE = 0x17;

        /**
         * Tags for single boxed values, kept apart from the array tags so that a boxed Integer
         * (0x24) is never taken for an int[] (0x14) written by IntArray.
         */
        public static final int BYTE_REF = 0x20;
        public static final int BOOL_REF = 0x21;
        public static final int SHORT_REF = 0x22;
        public static final int CHAR_REF = 0x23;
        public static final int INT_REF = 0x24;
        public static final int LONG_REF = 0x25;
        public static final int FLOAT_REF = 0x26;
        public static final int DOUBLE_REF = 0x27;
        /**
         * Payload is the two's complement bytes from writeBigInteger; BIG_DECIMAL adds an int
         * scale after those bytes.
         */
        public static final int BIG_INT = 0x28;
        public static final int BIG_DECIMAL = 0x29;
        
        public static final int EXIST_NULL = 0x41;
        public static final int NOT_EXIST_NULL = 0x42;
        
        public static final int BEGIN_STREAM = 0x50;
        public static final int END_STREAM = 0x51;
        public static final int NEXT_CHUNK = 0x52;
    }

    /**
     * Throws SerializeException when the tag read is not the one this reader expects, so a payload
     * of another kind is never decoded. The byte is widened to int with its sign, so a tag of 0xF0
     * would appear in the message as -16.
     */
    public static final void checkMarker(byte actual, int expected)
    {
        if (actual != expected)
            throw new SerializeException("The marker '" + actual + "' is not supported by this serializer.");
    }

    /**
     * Writes the minimal big-endian two's complement bytes of the value. For example, 255 becomes
     * 0x00 0xFF, because 0xFF alone would read back as -1, and zero becomes a single 0x00. A null
     * value throws NullPointerException before anything is written.
     */
    public static final void writeBigInteger(IDataOutput out, BigInteger value)
    {
        byte[] arr = value.toByteArray();
        out.writeByteArray(arr);
    }

    /**
     * Writes the unscaled integer first and the scale second, the order readBigDecimal expects.
     * For example, 12.340 is unscaled 12340 with scale 3, so the trailing zero survives the round
     * trip. A negative scale, as in 1E+3 (unscaled 1, scale -3), is written as it is.
     */
    public static final void writeBigDecimal(IDataOutput out, BigDecimal value)
    {
        BigInteger unscaled = value.unscaledValue();
        int scale = value.scale();
        writeBigInteger(out, unscaled);
        out.writeInt(scale);
    }

    /**
     * Inverse of writeBigInteger: the BigInteger(byte[]) constructor reads big-endian two's
     * complement, so 0x00 0xFF gives 255 and 0xFF gives -1. A zero-length array makes that
     * constructor throw NumberFormatException.
     */
    public static final BigInteger readBigInteger(IDataInput in)
    {
        byte[] arr = in.readByteArray();
        return new BigInteger(arr);
    }

    /**
     * Reads the unscaled bytes and then the int scale, matching writeBigDecimal, and rebuilds the
     * value as unscaled times ten to the power of minus scale.
     */
    public static final BigDecimal readBigDecimal(IDataInput in)
    {
        BigInteger unscaled = readBigInteger(in);
        int scale = in.readInt();
        return new BigDecimal(unscaled, scale);
    }

    /**
     * Handles only values whose class is exactly Object. Such a value holds no state, so only the
     * OBJ_REF tag is written. Reading it yields a fresh Object rather than the one written, so
     * object identity is not carried across.
     */
    public static final class Objects  implements IObjectSerializer
    {

        /**
         * Returns an Enumeration over a one-element Class array built by En.fromArray. Every
         * serializer below repeats this method with its own single class.
         */
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { Object.class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            // The tag decides the whole result here, since neither accepted tag has a payload.
            byte marker = in.readByte();
            switch (marker)
            {
            case Serializer.Markers.NULL:
                return null;
            // A new instance is made on each read, so two reads of the same written object give
            // two distinct objects.
            case Serializer.Markers.OBJ_REF:
                return new Object();
            // Any other tag, including a string or number tag, is refused.
            default:
                throw new SerializeException("The marker '" + marker + "' not supported by this serializer.");
            }
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            // A null reference takes the NULL tag, so deserialize returns null for it.
            if (obj == null)
            {
                out.writeByte(Serializer.Markers.NULL);
            }
            else
            {
                // This is an exact class match, not instanceof, so a String or any other subclass
                // of Object is refused here.
                if (obj.getClass() == Object.class)
                {
                    out.writeByte(Serializer.Markers.OBJ_REF);
                }
                else
                {
                    // Nothing has been written when this is thrown, so the stream holds no partial
                    // value.
                    throw new SerializeException("Unknown type of 'obj' " + obj.getClass());
                }
            }
        }
    }
    
    /**
     * Chooses a string's encoding by size. A byte length up to 65535, as given by
     * Utf8.getBytesLength, goes under SHORT_STRING through writeShortUtf, and anything larger goes
     * under LONG_STRING through writeLongUtf. The reader picks the matching read call from the tag
     * alone.
     */
    public static final class Str implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { String.class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            switch (marker)
            {
            case Serializer.Markers.NULL:
                return null;
            // The tag alone tells which length form follows, so the reader makes no size check of
            // its own.
            case Serializer.Markers.SHORT_STRING:
                return in.readShortUtf();
            case Serializer.Markers.LONG_STRING:
                return in.readLongUtf();
            default:
                throw new SerializeException("The marker '" + marker + "' not supported by this serializer.");
            }
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                // A non-String argument throws ClassCastException here, before any byte is
                // written.
                String str = (String) obj;
                // short writeUTF can't write string longer than this value
                long len = Utf8.getBytesLength(str);
                // 65535 is the largest unsigned 16-bit count. A string of 65535 bytes still takes
                // the short form, while one of 65536 bytes takes the long form.
                if (len <= 65535L)
                {
                    out.writeByte(Serializer.Markers.SHORT_STRING);
                    out.writeShortUtf(str);
                }
                else
                {
                    // 4294967295 is the largest unsigned 32-bit count and the ceiling of the long
                    // form. Past it the exception is thrown before the tag, so nothing reaches the
                    // stream.
                    if(len > 4294967295L)
                        throw new SerializeException("String is too long. The length must be less or equals 0xFFFFFFFFL.");
                    // The tag goes out only after both length checks have passed.
                    out.writeByte(Serializer.Markers.LONG_STRING);
                    out.writeLongUtf(str);
                }
            }
            else
            {
                // A null string is written as the NULL tag alone, which the reader turns back into
                // null rather than an empty string.
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }
    
    /**
     * Writes a byte[] as the BYTE tag followed by the array as IDataOutput.writeByteArray lays it
     * out. A BigInteger from BigInt has the same kind of byte-array payload but carries tag 0x28,
     * so it is refused here.
     */
    public static final class ByteArray implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { byte[].class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            // NULL is tested before checkMarker, which would otherwise reject it as a wrong tag.
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            // Any tag other than BYTE throws SerializeException, and the payload after it is left
            // unread.
            Serializer.checkMarker(marker, Serializer.Markers.BYTE);
            
            return in.readByteArray();
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.BYTE);
                // The cast throws ClassCastException for any argument that is not a byte[], but
                // only after the BYTE tag has already been written.
                out.writeByteArray((byte[]) obj);
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }
    
    /**
     * Same layout as ByteArray, using the BOOL tag and the boolean-array calls of IDataInput and
     * IDataOutput.
     */
    public static final class BoolArray implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { boolean[].class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.BOOL);
            
            return in.readBooleanArray();
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.BOOL);
                out.writeBooleanArray((boolean[]) obj);
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }
    
    /**
     * Uses the SHORT tag (0x12). A single Short from ShortRef carries SHORT_REF (0x22) and fails
     * checkMarker here.
     */
    public static final class ShortArray implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { short[].class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.SHORT);
            
            return in.readShortArray();
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.SHORT);
                out.writeShortArray((short[]) obj);
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }
    
    /**
     * Uses the CHAR tag. The cast in serialize is to char[], so passing a String throws
     * ClassCastException after the tag is out.
     */
    public static final class CharArray implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { char[].class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.CHAR);
            
            return in.readCharArray();
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.CHAR);
                out.writeCharArray((char[]) obj);
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }
    
    /**
     * Uses the INT tag (0x14). An Integer written by IntRef carries 0x24, so the two cannot be
     * read in place of each other.
     */
    public static final class IntArray implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { int[].class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.INT);

            return in.readIntArray();
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.INT);
                out.writeIntArray((int[]) obj);
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }

    /**
     * Uses the LONG tag. A Long[] of boxed values is a different class from long[] and throws
     * ClassCastException at the cast.
     */
    public static final class LongArray implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { long[].class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.LONG);
            
            return in.readLongArray();
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.LONG);
                out.writeLongArray((long[]) obj);
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }

    /**
     * Uses the FLOAT tag and the float-array calls of IDataInput and IDataOutput.
     */
    public static final class FloatArray implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { float[].class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.FLOAT);

            return in.readFloatArray();
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.FLOAT);
                out.writeFloatArray((float[]) obj);
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }

    /**
     * Uses the DOUBLE tag (0x17), the highest of the primitive tags.
     */
    public static final class DoubleArray implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { double[].class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.DOUBLE);

            return in.readDoubleArray();
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.DOUBLE);
                out.writeDoubleArray((double[]) obj);
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }

    /**
     * Writes a single Boolean as BOOL_REF followed by one boolean. The boolean from readBoolean is
     * boxed on return, which yields the shared Boolean.TRUE or Boolean.FALSE instance.
     */
    public static final class BoolRef implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { Boolean.class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.BOOL_REF);

            return in.readBoolean();
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.BOOL_REF);
                // A non-Boolean argument throws ClassCastException at this cast, after the
                // BOOL_REF tag has already been written.
                out.writeBoolean(((Boolean) obj).booleanValue());
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }

    /**
     * Writes BYTE_REF followed by the byte itself. Byte.valueOf caches every byte value, so equal
     * bytes read back as the same Byte object.
     */
    public static final class ByteRef implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { Byte.class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.BYTE_REF);

            return Byte.valueOf(in.readByte());
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.BYTE_REF);
                out.writeByte(((Byte) obj).byteValue());
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }

    /**
     * Writes SHORT_REF followed by the short. Short.valueOf reuses cached instances for -128..127,
     * but other values come back as new objects, so compare results with equals.
     */
    public static final class ShortRef implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { Short.class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.SHORT_REF);

            return Short.valueOf(in.readShort());
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.SHORT_REF);
                out.writeShort(((Short) obj).shortValue());
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }

    /**
     * Writes CHAR_REF followed by the char. Character.valueOf reuses cached instances only for
     * 0..127.
     */
    public static final class CharRef implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { Character.class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.CHAR_REF);

            return Character.valueOf(in.readChar());
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.CHAR_REF);
                out.writeChar(((Character) obj).charValue());
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }

    /**
     * Writes INT_REF followed by the int. A null Integer becomes the NULL tag alone and reads back
     * as null, not 0.
     */
    public static final class IntRef implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { Integer.class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.INT_REF);

            return Integer.valueOf(in.readInt());
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.INT_REF);
                out.writeInt(((Integer) obj).intValue());
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }

    /**
     * Writes LONG_REF followed by the long, read back through Long.valueOf.
     */
    public static final class LongRef implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { Long.class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.LONG_REF);

            return Long.valueOf(in.readLong());
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.LONG_REF);
                out.writeLong(((Long) obj).longValue());
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }

    /**
     * Writes FLOAT_REF followed by the float. Results are boxed on each read, so compare them with
     * equals, not ==.
     */
    public static final class FloatRef implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { Float.class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.FLOAT_REF);

            return Float.valueOf(in.readFloat());
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.FLOAT_REF);
                out.writeFloat(((Float) obj).floatValue());
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }

    /**
     * Writes DOUBLE_REF followed by the double, read back through Double.valueOf.
     */
    public static final class DoubleRef implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { Double.class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.DOUBLE_REF);

            return Double.valueOf(in.readDouble());
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.DOUBLE_REF);
                out.writeDouble(((Double) obj).doubleValue());
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }

    /**
     * Writes BIG_INT followed by the two's complement bytes from writeBigInteger. For example, -1
     * travels as the single byte 0xFF and readBigInteger restores it.
     */
    public static final class BigInt implements IObjectSerializer
    {
        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { BigInteger.class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.BIG_INT);

            return Serializer.readBigInteger(in);
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.BIG_INT);
                // The cast comes after the tag, so a non-BigInteger argument leaves the BIG_INT
                // tag written before ClassCastException is thrown.
                Serializer.writeBigInteger(out, (BigInteger) obj);
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }

    /**
     * Writes BIG_DECIMAL followed by writeBigDecimal's unscaled bytes and scale. Because the scale
     * travels with the value, 2.50 comes back as 2.50, which equals the original under equals, and
     * not as 2.5.
     */
    public static final class BigDec implements IObjectSerializer
    {

        @SuppressWarnings("unchecked")
        public static Enumeration<Class<?>> getSupportedClasses()
        {
            return En.fromArray(new Class<?>[]
            { BigDecimal.class });
        }

        @Override
        public Object deserialize(IDataInput in)
        {
            byte marker = in.readByte();
            if (marker == Serializer.Markers.NULL)
            {
                return null;
            }
            Serializer.checkMarker(marker, Serializer.Markers.BIG_DECIMAL);

            // Only the unscaled bytes and the int scale are read after the tag, the same two parts
            // that serialize wrote, in the same order.
            return Serializer.readBigDecimal(in);
        }

        @Override
        public void serialize(IDataOutput out, Object obj)
        {
            if (obj != null)
            {
                out.writeByte(Serializer.Markers.BIG_DECIMAL);
                Serializer.writeBigDecimal(out, (BigDecimal) obj);
            }
            else
            {
                out.writeByte(Serializer.Markers.NULL);
            }
        }
    }
}
