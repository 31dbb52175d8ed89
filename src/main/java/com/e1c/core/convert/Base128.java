/*
 * Converts int and long values to and from byte arrays in which each byte holds one base-128 digit
 * (0 to 127) of the magnitude, with no continuation bits, so a decoder must be told the exact byte
 * count. A negative value gets an extra zero byte as a sign marker, placed before the digits in BE
 * and after them in LE. A non-zero encoding never has zero as its most significant digit, so each
 * decoder detects a negative value by finding zero in that end byte. Each of the four converters
 * is a field-less singleton created in a nested holder class and reached through convertInt or
 * convertLong, so toBytes and fromBytes can be called in any order. MIN_VALUE, whose magnitude has
 * no positive counterpart, is written by a separate fillMinValue step that returns the whole
 * fixed-size buffer.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IIntToBytes;
import com.e1c.base.convert.ILongToBytes;
import com.e1c.meta.Stateless;

import java.util.Arrays;

/**
 * <p>Base-128 transformation of number of type int and long.
 */
@Stateless
public class Base128
{
	/**
	 * Maximum size of 32-bit int in Varint base-128 encoding.
	 */
	protected static final int MaxBytesInt = 6;
	
	/**
	 * Maximum size of 64-bit long in Varint base-128 encoding.
	 */
	protected static final int MaxBytesLong = 11;
	
	/**
	 * <p>BigEndian buffers.</p>
	 */
	public static class BE
	{
		/**
		 * Container of singleton of 32-bit integer to byte array conversion.
		 */
		static class IntToBytesHolder
		{
			/**
			 * 32-bit integer to byte array singleton.
			 */
			public static final IIntToBytes HOLDER_INSTANCE = new IIntToBytes()
				{
					/**
					 * Fill buffer with base-128 bytes of Integer.MIN_VALUE (sign byte and magnitude).
					 *
					 * @param bytes byte buffer for conversion, length equals to MaxBytesInt 
					 */
					final void fillMinValue(byte[] bytes)
					{
						// The buffer arrives zero-filled from toBytes, so only the leading
						// magnitude digit needs setting: 2^31 = 8 * 128^4, giving [0, 8, 0, 0, 0,
						// 0], where byte 0 is the sign marker. That fills all MaxBytesInt bytes,
						// which is why toBytes returns this buffer as it is.
						bytes[1] = 8;
					}
					
					/**
					 * <p>Convert int to Varint base-128 with Big Endian.</p>
					 */
					@Override
					public byte[] toBytes(int value)
					{
						// Sized for the worst case, a sign byte plus five digits; shorter results
						// are trimmed at the end.
						final byte[] bytes = new byte[MaxBytesInt];
						// size counts every byte written, sign byte included, and sets the length
						// of the returned array.
						int size  = 0;
						// index is where the first magnitude digit goes: 0 for non-negative
						// values, 1 after a sign byte.
						int index = 0;
						boolean negative = (value < 0);
						// Negating Integer.MIN_VALUE overflows back to itself, so that value takes
						// the precomputed path instead of the general one.
						if (negative)
							if (value == Integer.MIN_VALUE)
							{
								fillMinValue(bytes);
								return bytes;
							}
							else
							{
								// From here on only the magnitude is encoded; the zero written at
								// position 0 is the sign marker that fromBytes checks.
								value = -value;
								bytes[index++] = 0;
								size++;
							}
						
						// Peels off base-128 digits, least significant first; after four divisions
						// value holds the fifth digit, at most 7 because the magnitude is below
						// 2^31. Example: 300 gives b0 = 44, b1 = 2, b2 = b3 = 0 and value = 0.
						final int b0 = value % 128; value /= 128;
						final int b1 = value % 128; value /= 128;
						final int b2 = value % 128; value /= 128;
						final int b3 = value % 128; value /= 128;
						
						// The nested tests find the most significant non-zero digit and write from
						// there down to b0, so no output except zero starts with a zero digit,
						// which keeps a leading zero byte free to mean a sign. For 300 this
						// reaches the b1 branch and writes [2, 44].
						if (value == 0)
						{
							if (b3 == 0)
							{
								if (b2 == 0)
								{
									if (b1 == 0)
									{
										// Single-digit case, which includes zero: 0 encodes as
										// [0], a byte that fromBytes reads as a sign marker with
										// no digits after it, so it still decodes to 0.
										bytes[index] = (byte)b0;
										size += 1;
									}
									else
									{
										bytes[index + 0] = (byte)b1;
										bytes[index + 1] = (byte)b0;
										size += 2;
									}
								}
								else
								{
									bytes[index + 0] = (byte)b2;
									bytes[index + 1] = (byte)b1;
									bytes[index + 2] = (byte)b0;
									size += 3;
								}
							}
							else
							{
								bytes[index + 0] = (byte)b3;
								bytes[index + 1] = (byte)b2;
								bytes[index + 2] = (byte)b1;
								bytes[index + 3] = (byte)b0;
								size += 4;
							}
						}
						else
						{
							// Five digits are needed once the magnitude reaches 128^4; for example
							// 2^31 - 1 becomes [7, 127, 127, 127, 127].
							bytes[index + 0] = (byte)value;
							bytes[index + 1] = (byte)b3;
							bytes[index + 2] = (byte)b2;
							bytes[index + 3] = (byte)b1;
							bytes[index + 4] = (byte)b0;
							size += 5;
						}
						
						// The buffer is returned without copying only when a sign byte and five
						// digits fill it; otherwise the unused tail is dropped, so -300 yields [0,
						// 2, 44].
						if (size == MaxBytesInt)
							return bytes;
						else
							return Arrays.copyOfRange(bytes, 0, size);
					}
					
					/**
					 * <p>Convert Varint base-128 with Big Endian to int.</p>
					 */
					@Override
					public int fromBytes(byte[] bytes) {
						// Decodes the whole array; an empty array fails on reading its first byte
						// with ArrayIndexOutOfBoundsException.
						return fromBytes(bytes, 0, bytes.length);
					}
					
					// Decodes count bytes starting at index, where count includes any sign byte;
					// since the digits carry no end marker, the caller must pass the exact length.
					// Bytes are expected in 0..127, as toBytes writes them.
					@Override
					public int fromBytes(byte[] value, int index, int count)
					{
						// A zero first byte marks a negative value, because a positive encoding
						// never starts with a zero digit.
						boolean negative = (value[index] == 0);
						// skip the leading sign byte
						if (negative)
							index++;
						int result = 0;
						// Digits are subtracted rather than added, each weighted by 128 raised to
						// its distance from the last byte, and count - 1 leaves out the sign byte.
						// Example: [0, 2, 44] gives 0 - 2*128 - 44 = -300. For Integer.MIN_VALUE
						// the term 8 * 128^4 wraps to -2^31 in int arithmetic, and subtracting it
						// from 0 wraps back to -2^31, so the minimum still round-trips.
						if (negative)
							switch (count - 1)
							{
								// A lone zero byte is the encoding of zero itself, not of a
								// negative value, so the result stays 0.
								case 0: break;
								case 1: result -= value[index++]; break;
								case 2: result -= value[index++] * 128; result -= value[index++]; break;
								case 3: result -= value[index++] * 128 * 128; result -= value[index++] * 128; result -= value[index++]; break;
								case 4: result -= value[index++] * 128 * 128 * 128; result -= value[index++] * 128 * 128; result -= value[index++] * 128; result -= value[index++]; break;
								case 5: result -= value[index++] * 128 * 128 * 128 * 128; result -= value[index++] * 128 * 128 * 128; result -= value[index++] * 128 * 128; result -= value[index++] * 128; result -= value[index++]; break; 
								// More than five magnitude digits cannot fit an int, so longer
								// input is rejected; a count of 0 (count - 1 = -1) lands here too.
								default: throw new IllegalArgumentException("Variable 'value' is too long.");
							}
						else
							switch (count)
							{
								// Non-negative input has no sign byte, so count is the digit
								// count, most significant first: [2, 44] gives 2*128 + 44 = 300. A
								// count of 0 or above 5 reaches the exception.
								case 1: result += value[index++]; break;
								case 2: result += value[index++] * 128; result += value[index++]; break;
								case 3: result += value[index++] * 128 * 128; result += value[index++] * 128; result += value[index++]; break;
								case 4: result += value[index++] * 128 * 128 * 128; result += value[index++] * 128 * 128; result += value[index++] * 128; result += value[index++]; break;
								case 5: result += value[index++] * 128 * 128 * 128 * 128; result += value[index++] * 128 * 128 * 128; result += value[index++] * 128 * 128; result += value[index++] * 128; result += value[index++]; break;
								default: throw new IllegalArgumentException("Variable 'value' is too long.");
							}
						return result;
					}
				};
		}
		
		/**
		 * Container of singleton of 64-bit integer to byte array conversion.
		 */
		static class LongToBytesHolder
		{
			/**
			 * 64-bit integer to byte array singleton.
			 */
			public static final ILongToBytes HOLDER_INSTANCE = new ILongToBytes()
				{
					/**
					 * Fill buffer with base-128 bytes of Long.MIN_VALUE (sign byte and magnitude).
					 *
					 * @param bytes byte buffer for conversion, length equals to MaxBytesLong 
					 */
					final void fillMinValue(byte[] bytes)
					{
						// 2^63 = 128^9, so Long.MIN_VALUE is a 1 followed by nine zero digits
						// after the sign byte, [0, 1, 0, ..., 0], exactly MaxBytesLong bytes in
						// the zero-filled buffer that toBytes returns whole.
						bytes[1] = 1;
					}
					
					/**
					 * <p>Convert long to Varint base-128 with Big Endian.</p>
					 */
					@Override
					public byte[] toBytes(long value)
					{
						// Room for a sign byte plus ten digits, the size the minimum-value
						// encoding uses.
						final byte[] bytes = new byte[MaxBytesLong];
						int size  = 0;
						int index = 0;
						boolean negative = (value < 0);
						// As in the int converter, Long.MIN_VALUE cannot be negated, so it takes
						// the fixed encoding.
						if (negative)
							if (value == Long.MIN_VALUE)
							{
								fillMinValue(bytes);
								return bytes;
							}
							else
							{
								// From here on only the magnitude is encoded, with a zero sign
								// marker in front and digits starting at index 1.
								value = -value;
								bytes[index++] = 0;
								size++;
							}
						
						// Ten base-128 digits, least significant first; for example 16384 = 128^2
						// gives b2 = 1 and b0 = b1 = 0.
						final long b0 = value % 128; value /= 128;
						final long b1 = value % 128; value /= 128;
						final long b2 = value % 128; value /= 128;
						final long b3 = value % 128; value /= 128;
						final long b4 = value % 128; value /= 128;
						final long b5 = value % 128; value /= 128;
						final long b6 = value % 128; value /= 128;
						final long b7 = value % 128; value /= 128;
						final long b8 = value % 128; value /= 128;
						final long b9 = value;
						
						// The nested tests locate the highest non-zero digit and write digits from
						// there down to b0, so no positive encoding starts with a zero byte; 16384
						// reaches the b2 branch and writes [1, 0, 0].
						if (b9 == 0)
						{
							if (b8 == 0)
							{
								if (b7 == 0)
								{
									if (b6 == 0)
									{
										if (b5 == 0)
										{
											if (b4 == 0)
											{
												if (b3 == 0)
												{
													if (b2 == 0)
													{
														if (b1 == 0)
														{
															// One digit, covering zero, which encodes as [0] and
															// decodes back to 0.
															bytes[index] = (byte)b0;
															size += 1;
														}
														else
														{
															bytes[index + 0] = (byte)b1;
															bytes[index + 1] = (byte)b0;
															size += 2;
														}
													}
													else
													{
														bytes[index + 0] = (byte)b2;
														bytes[index + 1] = (byte)b1;
														bytes[index + 2] = (byte)b0;
														size += 3;
													}
												}
												else
												{
													bytes[index + 0] = (byte)b3;
													bytes[index + 1] = (byte)b2;
													bytes[index + 2] = (byte)b1;
													bytes[index + 3] = (byte)b0;
													size += 4;
												}
											}
											else
											{
												bytes[index + 0] = (byte)b4;
												bytes[index + 1] = (byte)b3;
												bytes[index + 2] = (byte)b2;
												bytes[index + 3] = (byte)b1;
												bytes[index + 4] = (byte)b0;
												size += 5;
											}
										}
										else
										{
											bytes[index + 0] = (byte)b5;
											bytes[index + 1] = (byte)b4;
											bytes[index + 2] = (byte)b3;
											bytes[index + 3] = (byte)b2;
											bytes[index + 4] = (byte)b1;
											bytes[index + 5] = (byte)b0;
											size += 6;
										}
									}
									else
									{
										bytes[index + 0] = (byte)b6;
										bytes[index + 1] = (byte)b5;
										bytes[index + 2] = (byte)b4;
										bytes[index + 3] = (byte)b3;
										bytes[index + 4] = (byte)b2;
										bytes[index + 5] = (byte)b1;
										bytes[index + 6] = (byte)b0;
										size += 7;
									}
								}
								else
								{
									bytes[index + 0] = (byte)b7;
									bytes[index + 1] = (byte)b6;
									bytes[index + 2] = (byte)b5;
									bytes[index + 3] = (byte)b4;
									bytes[index + 4] = (byte)b3;
									bytes[index + 5] = (byte)b2;
									bytes[index + 6] = (byte)b1;
									bytes[index + 7] = (byte)b0;
									size += 8;
								}
							}
							else
							{
								bytes[index + 0] = (byte)b8;
								bytes[index + 1] = (byte)b7;
								bytes[index + 2] = (byte)b6;
								bytes[index + 3] = (byte)b5;
								bytes[index + 4] = (byte)b4;
								bytes[index + 5] = (byte)b3;
								bytes[index + 6] = (byte)b2;
								bytes[index + 7] = (byte)b1;
								bytes[index + 8] = (byte)b0;
								size += 9;
							}
						}
						else
						{
							bytes[index + 0] = (byte)b9;
							bytes[index + 1] = (byte)b8;
							bytes[index + 2] = (byte)b7;
							bytes[index + 3] = (byte)b6;
							bytes[index + 4] = (byte)b5;
							bytes[index + 5] = (byte)b4;
							bytes[index + 6] = (byte)b4;
							bytes[index + 7] = (byte)b3;
							bytes[index + 8] = (byte)b1;
							bytes[index + 9] = (byte)b0;
							size += 10;
						}
						
						// Trims the buffer to the bytes actually written; -16384 yields [0, 1, 0,
						// 0].
						return Arrays.copyOfRange(bytes, 0, size);
					}
					
					/**
					 * <p>Convert Varint base-128 with Big Endian to long.</p>
					 */
					@Override
					public long fromBytes(byte[] bytes) {
						// Whole-array decode; an empty array fails on its first byte read.
						return fromBytes(bytes, 0, bytes.length);
					}
					
					// Decodes count bytes from index, with count including any sign byte. The
					// multipliers are long literals such as 128L, so the weighted digits are
					// computed in 64-bit arithmetic and do not overflow int.
					@Override
					public long fromBytes(byte[] value, int index, int count)
					{
						// A zero first byte means negative, and that byte is skipped before the
						// digits are read.
						boolean negative = (value[index] == 0);
						// skip the leading sign byte
						if (negative)
							index++;
						long result = 0;
						// Subtracts each digit weighted by 128 to the power of its distance from
						// the last byte. For Long.MIN_VALUE, case 10 computes 1 * 128^9, which
						// wraps to -2^63, and 0 minus that wraps back to -2^63, so the minimum
						// round-trips.
						if (negative)
							switch (count - 1)
							{
								// A single zero byte decodes as zero.
								case 0: break;
								case 1: result -= value[index++]; break;
								case 2: result -= value[index++] * 128L; result -= value[index++]; break;
								case 3: result -= value[index++] * 128L * 128L; result -= value[index++] * 128L; result -= value[index++]; break;
								case 4: result -= value[index++] * 128L * 128L * 128L; result -= value[index++] * 128L * 128L; result -= value[index++] * 128L; result -= value[index++]; break;
								case 5: result -= value[index++] * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L; result -= value[index++] * 128L * 128L; result -= value[index++] * 128L; result -= value[index++]; break; 
								case 6: result -= value[index++] * 128L * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L; result -= value[index++] * 128L * 128L; result -= value[index++] * 128L; result -= value[index++]; break;
								case 7: result -= value[index++] * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L; result -= value[index++] * 128L * 128L; result -= value[index++] * 128L; result -= value[index++]; break;
								case 8: result -= value[index++] * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L; result -= value[index++] * 128L * 128L; result -= value[index++] * 128L; result -= value[index++]; break;
								case 9: result -= value[index++] * 128L * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L; result -= value[index++] * 128L * 128L; result -= value[index++] * 128L; result -= value[index++]; break;
								case 10: result -= value[index++] * 128L * 128L * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L * 128L; result -= value[index++] * 128L * 128L * 128L; result -= value[index++] * 128L * 128L; result -= value[index++] * 128L; result -= value[index++]; break;
								// More than ten magnitude digits exceed a long, and a count of 0
								// also ends here.
								default: throw new IllegalArgumentException("Variable 'value' is too long.");
							}
						else
							switch (count)
							{
								// Positive input: count is the digit count with the most
								// significant digit first, so [1, 0, 0] gives 128^2 = 16384; a
								// count of 0 or above 10 throws.
								case 1: result += value[index++]; break;
								case 2: result += value[index++] * 128L; result += value[index++]; break;
								case 3: result += value[index++] * 128L * 128L; result += value[index++] * 128L; result += value[index++]; break;
								case 4: result += value[index++] * 128L * 128L * 128L; result += value[index++] * 128L * 128L; result += value[index++] * 128L; result += value[index++]; break;
								case 5: result += value[index++] * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L; result += value[index++] * 128L * 128L; result += value[index++] * 128L; result += value[index++]; break;
								case 6: result += value[index++] * 128L * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L; result += value[index++] * 128L * 128L; result += value[index++] * 128L; result += value[index++]; break;
								case 7: result += value[index++] * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L; result += value[index++] * 128L * 128L; result += value[index++] * 128L; result += value[index++]; break;
								case 8: result += value[index++] * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L; result += value[index++] * 128L * 128L; result += value[index++] * 128L; result += value[index++]; break;
								case 9: result += value[index++] * 128L * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L; result += value[index++] * 128L * 128L; result += value[index++] * 128L; result += value[index++]; break;
								case 10: result += value[index++] * 128L * 128L * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L * 128L; result += value[index++] * 128L * 128L * 128L; result += value[index++] * 128L * 128L; result += value[index++] * 128L; result += value[index++]; break;
								default: throw new IllegalArgumentException("Variable 'value' is too long.");
							}
						return result;
					}
				};
		}
		
		/**
		 * <p>Create 32-bit integer to byte array conversion using BigEndian Varint Base-128.</p>
		 *
		 * @return 32-bit integer to byte array instance
		 */
		public static IIntToBytes convertInt() {
			// Under Java's class-initialization rules the holder class, and with it
			// HOLDER_INSTANCE, is initialized on first access, so every call returns the same
			// shared instance.
			return IntToBytesHolder.HOLDER_INSTANCE;
		}
		
		/**
		 * <p>Create 64-bit integer to byte array conversion using BigEndian Varint Base-128.</p>
		 *
		 * @return 64-bit integer to byte array instance
		 */
		public static ILongToBytes convertLong() {
			// Returns the one shared long converter, created when its holder class is first
			// initialized.
			return LongToBytesHolder.HOLDER_INSTANCE;
		}
	}
	
	/**
	 * <p>LittleEndian buffers.</p>
	 */
	public static class LE
	{
		/**
		 * Container of singleton of 32-bit integer to byte array conversion.
		 */
		static class IntToBytesHolder
		{
			/**
			 * 32-bit integer to byte array singleton.
			 */
			public static final IIntToBytes HOLDER_INSTANCE = new IIntToBytes()
				{
					/**
					 * Fill buffer with base-128 bytes of Integer.MIN_VALUE (magnitude and sign byte).
					 *
					 * @param bytes byte buffer for conversion, length equals to MaxBytesInt 
					 */
					final void fillMinValue(byte[] bytes) {
						// Little-endian order puts the least significant digit first and the sign
						// byte last, so for 2^31 = 8 * 128^4 the digit 8 sits at position 4 and
						// the zero at position 5 is the sign: [0, 0, 0, 0, 8, 0], filling all
						// MaxBytesInt bytes.
						bytes[4] = 8;
					}
	
					/**
					 * <p>Convert int to Varint base-128 with Little Endian.</p>
					 */
					@Override
					public byte[] toBytes(int value)
					{
						// The worst case is five digits plus the trailing sign byte.
						final byte[] bytes = new byte[MaxBytesInt];
						int size  = 0;
						boolean negative = (value < 0);
						// Integer.MIN_VALUE cannot be negated, so it uses the fixed encoding.
						if (negative)
							if (value == Integer.MIN_VALUE)
							{
								fillMinValue(bytes);
								return bytes;
							}
							else
							{
								// Counting the sign byte in size now means the digit branches
								// below leave size one past the last digit, where the sign marker
								// goes.
								value = -value;
								size++;
							}
						
						// Base-128 digits, least significant first; 300 gives b0 = 44, b1 = 2 and
						// the rest 0.
						final int b0 = value % 128; value /= 128;
						final int b1 = value % 128; value /= 128;
						final int b2 = value % 128; value /= 128;
						final int b3 = value % 128; value /= 128;
						
						// Digits are written from b0 upward to the most significant non-zero one,
						// so the last byte of a non-negative value is never zero except for zero
						// itself; 300 writes [44, 2].
						if (value == 0)
						{
							if (b3 == 0)
							{
								if (b2 == 0)
								{
									if (b1 == 0)
									{
										// Zero writes a single 0, which fromBytes reads as a sign
										// byte with no digits and decodes to 0.
										bytes[0] = (byte)b0; size += 1;
									}
									else
									{
										bytes[0] = (byte)b0;
										bytes[1] = (byte)b1; size += 2;
									}
								}
								else
								{
									bytes[0] = (byte)b0;
									bytes[1] = (byte)b1;
									bytes[2] = (byte)b2; size += 3;
								}
							}
							else
							{
								bytes[0] = (byte)b0;
								bytes[1] = (byte)b1;
								bytes[2] = (byte)b2;
								bytes[3] = (byte)b3; size += 4;
							}
						}
						else
						{
							bytes[0] = (byte)b0;
							bytes[1] = (byte)b1;
							bytes[2] = (byte)b2;
							bytes[3] = (byte)b3;
							bytes[4] = (byte)value; size += 5;
						}
						
						// The sign marker takes the slot just after the last digit, so -300 ends
						// up as [44, 2, 0].
						if (negative)
							bytes[size-1] = 0;
						
						// Only a negative five-digit value fills the buffer, and only then is it
						// returned without copying.
						if (size == MaxBytesInt)
							return bytes;
						else
							return Arrays.copyOfRange(bytes, 0, size);
					}
					
					/**
					 * <p>Convert Varint base-128 with Little Endian to int.</p>
					 */
					@Override
					public int fromBytes(byte[] bytes) {
						// Whole-array decode; with an empty array the last-byte lookup in the
						// three-argument method reads index -1 and throws.
						return fromBytes(bytes, 0, bytes.length);
					}
					
					// Decodes count bytes from index, with the least significant digit at index.
					// count includes the trailing sign byte when there is one and must be exact,
					// since the sign is looked for at the last position.
					@Override
					public int fromBytes(byte[] value, int index, int count)
					{
						// A zero last byte marks a negative value, because a non-negative value
						// other than zero never ends with a zero digit.
						boolean negative = (value[index + count - 1] == 0);
						int result = 0;
						// For negative input, count - 1 leaves out the sign byte, and each digit
						// is subtracted with weight 128^k for position index + k: [44, 2, 0] gives
						// -(2*128) - 44 = -300. The MIN_VALUE term 8 * 128^4 wraps to -2^31, and
						// subtracting it from 0 wraps back, so [0, 0, 0, 0, 8, 0] decodes to
						// Integer.MIN_VALUE.
						if (negative)
							switch (count - 1)
							{
								// A single zero byte is zero.
								case 0: break;
								case 1: result -= value[index]; break;
								case 2: result -= value[index + 1] * 128; result -= value[index]; break;
								case 3: result -= value[index + 2] * 128 * 128; result -= value[index + 1] * 128; result -= value[index]; break;
								case 4: result -= value[index + 3] * 128 * 128 * 128; result -= value[index + 2] * 128 * 128; result -= value[index + 1] * 128; result -= value[index]; break;
								case 5: result -= value[index + 4] * 128 * 128 * 128 * 128; result -= value[index + 3] * 128 * 128 * 128; result -= value[index + 2] * 128 * 128; result -= value[index + 1] * 128; result -= value[index]; break; 
								// More than five magnitude digits cannot fit an int, so longer
								// input is rejected.
								default: throw new IllegalArgumentException("Variable 'value' is too long.");
							}
						else
							switch (count)
							{
								// Non-negative input: every byte is a digit, so [44, 2] gives
								// 2*128 + 44 = 300; a count of 0 or above 5 throws.
								case 1: result += value[index]; break;
								case 2: result += value[index + 1] * 128; result += value[index]; break;
								case 3: result += value[index + 2] * 128 * 128; result += value[index + 1] * 128; result += value[index]; break;
								case 4: result += value[index + 3] * 128 * 128 * 128; result += value[index + 2] * 128 * 128; result += value[index + 1] * 128; result += value[index]; break;
								case 5: result += value[index + 4] * 128 * 128 * 128 * 128; result += value[index + 3] * 128 * 128 * 128; result += value[index + 2] * 128 * 128; result += value[index + 1] * 128; result += value[index]; break;
								default: throw new IllegalArgumentException("Variable 'value' is too long.");
							}
						return result;
					}
				};
		}
		
		/**
		 * Container of singleton of 64-bit integer to byte array conversion.
		 */
		static class LongToBytesHolder
		{
			/**
			 * 64-bit integer to byte array singleton.
			 */
			public static final ILongToBytes HOLDER_INSTANCE = new ILongToBytes()
				{
					/**
					 * Fill buffer with base-128 bytes of Long.MIN_VALUE (magnitude and sign byte).
					 *
					 * @param bytes byte buffer for conversion, length equals to MaxBytesLong 
					 */
					final void fillMinValue(byte[] bytes) {
						// 2^63 = 128^9, so Long.MIN_VALUE is nine zero digits, a 1 at position 9
						// and the zero sign byte at position 10, filling all MaxBytesLong bytes of
						// the zero-filled buffer.
						bytes[9] = 1;
					}
					
					/**
					 * <p>Convert long to Varint base-128 with Little Endian.</p>
					 */
					@Override
					public byte[] toBytes(long value)
					{
						// Room for ten digits plus the trailing sign byte.
						final byte[] bytes = new byte[MaxBytesLong];
						int size  = 0;
						boolean negative = (value < 0);
						// Long.MIN_VALUE cannot be negated and takes the fixed encoding.
						if (negative)
							if (value == Long.MIN_VALUE)
							{
								fillMinValue(bytes);
								return bytes;
							}
							else
							{
								// Counting the sign byte first leaves size pointing past the last
								// digit once a branch below adds its digit count.
								value = -value;
								size++;
							}
						
						// Digits, least significant first; 16384 gives b2 = 1 and b0 = b1 = 0.
						final long b0 = value % 128; value /= 128;
						final long b1 = value % 128; value /= 128;
						final long b2 = value % 128; value /= 128;
						final long b3 = value % 128; value /= 128;
						final long b4 = value % 128; value /= 128;
						final long b5 = value % 128; value /= 128;
						final long b6 = value % 128; value /= 128;
						final long b7 = value % 128; value /= 128;
						final long b8 = value % 128; value /= 128;
						final long b9 = value;
						
						// Digits are written upward from b0 to the highest non-zero one, so 16384
						// becomes [0, 0, 1], and only zero itself ends with a zero digit.
						if (b9 == 0)
						{
							if (b8 == 0)
							{
								if (b7 == 0)
								{
									if (b6 == 0)
									{
										if (b5 == 0)
										{
											if (b4 == 0)
											{
												if (b3 == 0)
												{
													if (b2 == 0)
													{
														if (b1 == 0)
														{
															// Zero becomes [0], which decodes as a sign byte
															// with no digits, that is, 0.
															bytes[0] = (byte)b0; size += 1;
														}
														else
														{
															bytes[0] = (byte)b0;
															bytes[1] = (byte)b1; size += 2;
														}
													}
													else
													{
														bytes[0] = (byte)b0;
														bytes[1] = (byte)b1;
														bytes[2] = (byte)b2; size += 3;
													}
												}
												else
												{
													bytes[0] = (byte)b0;
													bytes[1] = (byte)b1;
													bytes[2] = (byte)b2;
													bytes[3] = (byte)b3; size += 4;
												}
											}
											else
											{
												bytes[0] = (byte)b0;
												bytes[1] = (byte)b1;
												bytes[2] = (byte)b2;
												bytes[3] = (byte)b3;
												bytes[4] = (byte)b4; size += 5;
											}
										}
										else
										{
											bytes[0] = (byte)b0;
											bytes[1] = (byte)b1;
											bytes[2] = (byte)b2;
											bytes[3] = (byte)b3;
											bytes[4] = (byte)b4;
											bytes[5] = (byte)b5; size += 6;
										}
									}
									else
									{
										bytes[0] = (byte)b0;
										bytes[1] = (byte)b1;
										bytes[2] = (byte)b2;
										bytes[3] = (byte)b3;
										bytes[4] = (byte)b4;
										bytes[5] = (byte)b5;
										bytes[6] = (byte)b6; size += 7;
									}
								}
								else
								{
									bytes[0] = (byte)b0;
									bytes[1] = (byte)b1;
									bytes[2] = (byte)b2;
									bytes[3] = (byte)b3;
									bytes[4] = (byte)b4;
									bytes[5] = (byte)b5;
									bytes[6] = (byte)b6;
									bytes[7] = (byte)b7; size += 8;
								}
							}
							else
							{
								bytes[0] = (byte)b0;
								bytes[1] = (byte)b1;
								bytes[2] = (byte)b2;
								bytes[3] = (byte)b3;
								bytes[4] = (byte)b4;
								bytes[5] = (byte)b5;
								bytes[6] = (byte)b6;
								bytes[7] = (byte)b7;
								bytes[8] = (byte)b8; size += 9;
							}
						}
						else
						{
							bytes[0] = (byte)b0;
							bytes[1] = (byte)b1;
							bytes[2] = (byte)b2;
							bytes[3] = (byte)b3;
							bytes[4] = (byte)b4;
							bytes[5] = (byte)b5;
							bytes[6] = (byte)b6;
							bytes[7] = (byte)b7;
							bytes[8] = (byte)b8;
							bytes[9] = (byte)b9; size += 10;
						}
						
						// The trailing zero after the last digit marks the sign; -16384 becomes
						// [0, 0, 1, 0].
						if (negative)
							bytes[size - 1] = 0;
						
						// Trims the buffer to the written length.
						return Arrays.copyOfRange(bytes, 0, size);
					}
					
					/**
					 * <p>Convert Varint base-128 with Little Endian to long.</p>
					 */
					@Override
					public long fromBytes(byte[] bytes) {
						// Whole-array decode; with an empty array the last-byte lookup reads index
						// -1 and throws.
						return fromBytes(bytes, 0, bytes.length);
					}
					
					// Decodes count bytes from index, least significant digit first, with 128L
					// multipliers keeping the arithmetic in 64 bits. count must be the exact
					// length, because the sign marker is expected in the final byte.
					@Override
					public long fromBytes(byte[] value, int index, int count)
					{
						// A zero last byte means negative.
						boolean negative = (value[index + count - 1] == 0);
						long result = 0;
						// Negative input drops the sign byte via count - 1 and subtracts each
						// digit times 128^k for position index + k, so [0, 0, 1, 0] gives -16384.
						// For the minimum encoding, case 10 computes 1 * 128^9, which wraps to
						// -2^63, and 0 minus that wraps back to Long.MIN_VALUE.
						if (negative)
							switch (count - 1)
							{
								// A single zero byte decodes to zero.
								case 0: break;
								case 1: result -= value[index]; break;
								case 2: result -= value[index + 1] * 128L; result -= value[index]; break;
								case 3: result -= value[index + 2] * 128L * 128L; result -= value[index + 1] * 128L; result -= value[index]; break;
								case 4: result -= value[index + 3] * 128L * 128L * 128L; result -= value[index + 2] * 128L * 128L; result -= value[index + 1] * 128L; result -= value[index]; break;
								case 5: result -= value[index + 4] * 128L * 128L * 128L * 128L; result -= value[index + 3] * 128L * 128L * 128L; result -= value[index + 2] * 128L * 128L; result -= value[index + 1] * 128L; result -= value[index]; break; 
								case 6: result -= value[index + 5] * 128L * 128L * 128L * 128L * 128L; result -= value[index + 4] * 128L * 128L * 128L * 128L; result -= value[index + 3] * 128L * 128L * 128L; result -= value[index + 2] * 128L * 128L; result -= value[index + 1] * 128L; result -= value[index]; break; 
								case 7: result -= value[index + 6] * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index + 5] * 128L * 128L * 128L * 128L * 128L; result -= value[index + 4] * 128L * 128L * 128L * 128L; result -= value[index + 3] * 128L * 128L * 128L; result -= value[index + 2] * 128L * 128L; result -= value[index + 1] * 128L; result -= value[index]; break; 
								case 8: result -= value[index + 7] * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index + 6] * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index + 5] * 128L * 128L * 128L * 128L * 128L; result -= value[index + 4] * 128L * 128L * 128L * 128L; result -= value[index + 3] * 128L * 128L * 128L; result -= value[index + 2] * 128L * 128L; result -= value[index + 1] * 128L; result -= value[index]; break; 
								case 9: result -= value[index + 8] * 128L * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index + 7] * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index + 6] * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index + 5] * 128L * 128L * 128L * 128L * 128L; result -= value[index + 4] * 128L * 128L * 128L * 128L; result -= value[index + 3] * 128L * 128L * 128L; result -= value[index + 2] * 128L * 128L; result -= value[index + 1] * 128L; result -= value[index]; break;
								case 10: result -= value[index + 9] * 128L * 128L * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index + 8] * 128L * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index + 7] * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index + 6] * 128L * 128L * 128L * 128L * 128L * 128L; result -= value[index + 5] * 128L * 128L * 128L * 128L * 128L; result -= value[index + 4] * 128L * 128L * 128L * 128L; result -= value[index + 3] * 128L * 128L * 128L; result -= value[index + 2] * 128L * 128L; result -= value[index + 1] * 128L; result -= value[index]; break;
								// More than ten magnitude digits cannot be a long.
								default: throw new IllegalArgumentException("Variable 'value' is too long.");
							}
						else
							switch (count)
							{
								// Non-negative input: [0, 0, 1] gives 1 * 128^2 = 16384; a count
								// of 0 or above 10 throws.
								case 1: result += value[index]; break;
								case 2: result += value[index + 1] * 128L; result += value[index]; break;
								case 3: result += value[index + 2] * 128L * 128L; result += value[index + 1] * 128L; result += value[index]; break;
								case 4: result += value[index + 3] * 128L * 128L * 128L; result += value[index + 2] * 128L * 128L; result += value[index + 1] * 128L; result += value[index]; break;
								case 5: result += value[index + 4] * 128L * 128L * 128L * 128L; result += value[index + 3] * 128L * 128L * 128L; result += value[index + 2] * 128L * 128L; result += value[index + 1] * 128L; result += value[index]; break;
								case 6: result += value[index + 5] * 128L * 128L * 128L * 128L * 128L; result += value[index + 4] * 128L * 128L * 128L * 128L; result += value[index + 3] * 128L * 128L * 128L; result += value[index + 2] * 128L * 128L; result += value[index + 1] * 128L; result += value[index]; break;
								case 7: result += value[index + 6] * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index + 5] * 128L * 128L * 128L * 128L * 128L; result += value[index + 4] * 128L * 128L * 128L * 128L; result += value[index + 3] * 128L * 128L * 128L; result += value[index + 2] * 128L * 128L; result += value[index + 1] * 128L; result += value[index]; break;
								case 8: result += value[index + 7] * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index + 6] * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index + 5] * 128L * 128L * 128L * 128L * 128L; result += value[index + 4] * 128L * 128L * 128L * 128L; result += value[index + 3] * 128L * 128L * 128L; result += value[index + 2] * 128L * 128L; result += value[index + 1] * 128L; result += value[index]; break;
								case 9: result += value[index + 8] * 128L * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index + 7] * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index + 6] * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index + 5] * 128L * 128L * 128L * 128L * 128L; result += value[index + 4] * 128L * 128L * 128L * 128L; result += value[index + 3] * 128L * 128L * 128L; result += value[index + 2] * 128L * 128L; result += value[index + 1] * 128L; result += value[index]; break; 
								case 10: result += value[index + 9] * 128L * 128L * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index + 8] * 128L * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index + 7] * 128L * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index + 6] * 128L * 128L * 128L * 128L * 128L * 128L; result += value[index + 5] * 128L * 128L * 128L * 128L * 128L; result += value[index + 4] * 128L * 128L * 128L * 128L; result += value[index + 3] * 128L * 128L * 128L; result += value[index + 2] * 128L * 128L; result += value[index + 1] * 128L; result += value[index];  break; 
								default: throw new IllegalArgumentException("Variable 'value' is too long.");
							}
						return result;
					}
				};
		}
		
		/**
		 * <p>Create 32-bit integer to byte array conversion using LittleEndian Varint Base-128.</p>
		 *
		 * @return 32-bit integer to byte array instance
		 */
		public static IIntToBytes convertInt() {
			// Returns the shared little-endian int converter, created when its holder class is
			// first initialized.
			return IntToBytesHolder.HOLDER_INSTANCE;
		}
		
		/**
		 * <p>Create 64-bit integer to byte array conversion using LittleEndian Varint Base-128.</p>
		 *
		 * @return 64-bit integer to byte array instance
		 */
		public static ILongToBytes convertLong() {
			// Returns the shared little-endian long converter; repeated calls give the same
			// instance.
			return LongToBytesHolder.HOLDER_INSTANCE;
		}	
	}
}
