/*
 * Writes an InputStream into the data output as a framed run of byte chunks, and rebuilds a
 * readable stream from that frame when reading. The frame is BEGIN_STREAM, the writer's
 * available() count, any number of NEXT_CHUNK records each holding an int length and that many
 * bytes, then END_STREAM; a null stream is the lone NULL marker. serialize and deserialize reach
 * the static Units helpers through protected hooks that a subclass can override.
 */
package com.e1c.core.serializer;

import com.e1c.base.exception.SerializeException;
import com.e1c.base.io.IDataInput;
import com.e1c.base.io.IDataOutput;
import com.e1c.base.serializer.IObjectSerializer;
import com.e1c.core.collection.En;
import com.e1c.core.concurrent.ThreadLocalBuffers;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.io.ByteArrayOutputStreamEx;
import com.e1c.core.io.Fs;
import com.e1c.core.io.TempFileInputStream;
import com.e1c.meta.OnlyUnits;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class InputStreamSerializer implements IObjectSerializer {

	protected final SerializeSupport serializeSupport;

	/**
	 * Per-thread scratch buffer used by the static Units helpers, so calls running at the same
	 * time on different threads never fill the same array.
	 */
	public static final ThreadLocal<byte[]> tempBuffer = ThreadLocalBuffers.Bytes2048.buffer;

	public InputStreamSerializer() {
		this(SerializeSupport.global.get());
	}

	public InputStreamSerializer(SerializeSupport serializeSupport) {
		this.serializeSupport = serializeSupport;
	}

	public static Enumeration<Class<?>> getSupportedClasses() {
		return En.fromArray(InputStream.class);
	}

	@Override
	public Object deserialize(IDataInput in) {
		byte marker = in.readByte();
		if (marker == Serializer.Markers.NULL) return null;
		Serializer.checkMarker(marker, Serializer.Markers.BEGIN_STREAM);
		int available = in.readInt();
		// Small streams are kept in memory, others are buffered in a temporary file
		if (available > 0 && available <= 1_000_000) {
			// The size int is only the writer's available() hint, and the chunks still run until
			// END_STREAM; e.g. a hint of 500 is read into memory, while 0 (the base
			// InputStream.available() result) or 2,000,000 goes to a temp file.
			ByteArrayOutputStreamEx os = new ByteArrayOutputStreamEx(available);
			Units.writeToStream(in, os);
			return os.newInputStream();
		}
		String tmpFilePath = Fs.createTempFile(".ser.tmp");
		try {
			writeToFile(in, tmpFilePath);
			return new TempFileInputStream(tmpFilePath);
		} catch (IOException | RuntimeException e) {
			Fs.deleteFileIfExists(tmpFilePath);
			throw ErrorTools.smartWrap(e);
		}
	}

	@Override
	public void serialize(IDataOutput out, Object obj) {
		if (obj == null) {
			out.writeByte(Serializer.Markers.NULL);
			return;
		}
		if (!(obj instanceof InputStream))
			throw new SerializeException("The argument 'obj' must extends class InputStream.");
		InputStream is = (InputStream) obj;
		readFromStream(is, out);
	}

	protected void writeToFile(IDataInput in, String outTmpFile) throws IOException {
		Units.writeToFile(in, outTmpFile);
	}

	protected void readFromStream(InputStream in, IDataOutput out) {
		Units.readFromStream(in, out);
	}

	@OnlyUnits
	public static class Units {

		public static void readFromStream(InputStream in, IDataOutput out) {
			byte[] buffer = InputStreamSerializer.tempBuffer.get();
			out.writeByte(Serializer.Markers.BEGIN_STREAM);
			int len;
			try {
				out.writeInt(in.available());
				// Zero-length reads add no record, so a reader never meets a NEXT_CHUNK of length
				// 0.
				while ((len = in.read(buffer)) != -1) {
					if (len > 0) {
						out.writeByte(Serializer.Markers.NEXT_CHUNK);
						out.writeInt(len);
						out.write(buffer, 0, len);
					}
				}
			} catch (IOException e) {
				throw ErrorTools.smartWrap(e);
			}
			out.writeByte(Serializer.Markers.END_STREAM);
			out.flush();
		}

		public static void writeToStream(IDataInput in, OutputStream out) {
			byte[] buffer = InputStreamSerializer.tempBuffer.get();
			while (true) {
				byte marker = in.readByte();
				// Also accepts a header the caller has not consumed yet, skipping BEGIN_STREAM and
				// its size int; deserialize has already read both before calling here.
				if (marker == Serializer.Markers.BEGIN_STREAM) {
					in.readInt();
					marker = in.readByte();
				}
				if (marker == Serializer.Markers.NEXT_CHUNK) {
					int chunkLen = in.readInt();
					// A chunk bigger than the thread-local buffer gets a fresh local array, and
					// the shared buffer stays as it was.
					if (chunkLen > buffer.length) buffer = new byte[chunkLen];
					in.readFully(buffer, 0, chunkLen);
					try {
						out.write(buffer, 0, chunkLen);
					} catch (IOException e) {
						throw ErrorTools.smartWrap(e);
					}
				} else {
					// Any marker other than NEXT_CHUNK ends the loop; the output is flushed first,
					// and checkMarker then rejects anything that is not END_STREAM.
					try {
						out.flush();
					} catch (IOException e) {
						throw ErrorTools.smartWrap(e);
					}
					Serializer.checkMarker(marker, Serializer.Markers.END_STREAM);
					return;
				}
			}
		}

		public static void writeToFile(IDataInput in, String tmpFile) {
			// try-with-resources closes the file whether writeToStream returns or throws, and open
			// or write errors leave as wrapped unchecked exceptions.
			try (FileOutputStream os = new FileOutputStream(tmpFile)) {
				writeToStream(in, os);
			} catch (FileNotFoundException e) {
				throw ErrorTools.smartWrap(e);
			} catch (IOException e) {
				throw ErrorTools.smartWrap(e);
			}
		}
	}

}
