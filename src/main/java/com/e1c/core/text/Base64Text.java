/*
 * Holds two stream suppliers, one giving base64 text and one giving the raw bytes, and derives
 * whichever is missing by wrapping the other in the standard MIME encoder or decoder. Every open
 * calls the supplier again, so each call gets a new stream, and a derived stream re-reads its
 * source. getDecodedBytes reads the whole decoded stream into memory.
 */
package com.e1c.core.text;

import com.e1c.base.BytesSegment;
import com.e1c.base.funcs.Supplier;
import com.e1c.base.text.IBase64Data;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.io.ByteArrayOutputStreamEx;
import com.e1c.core.io.CharsInputStream;
import com.e1c.core.io.Io;
import com.e1c.core.io.OutputEncoderAsInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Text implements IBase64Data {
  
  /**
   * Called on each open. In fromText the decoded supplier pulls a new encoded stream each time.
   */
  Supplier<InputStream> openEncodedStream;
  Supplier<InputStream> openDecodedStream;
  
  public Base64Text(Supplier<InputStream> openEncodedStream, Supplier<InputStream> openDecodedStream) {
    // Both suppliers are checked here, so the open methods never call through a null field.
    if (null == openEncodedStream || null == openDecodedStream) {
      throw new NullPointerException();
    }
    this.openEncodedStream = openEncodedStream;
    this.openDecodedStream = openDecodedStream;
  }

  public static Base64Text fromText(Supplier<InputStream> openEncodedStream) {
    return new Base64Text(openEncodedStream, () -> decode(openEncodedStream.get()));
  }
  
  public static Base64Text fromText(CharSequence encodedData) {
    // Base64 text uses only ASCII characters, so US-ASCII bytes are enough.
    return fromText(() -> new CharsInputStream(encodedData, StandardCharsets.US_ASCII));
  }
  
  public static Base64Text toText(Supplier<InputStream> openDecodedStream) {
    return new Base64Text(() -> encode(openDecodedStream.get()), openDecodedStream);
  }
  
  public static Base64Text toText(CharSequence decodedData) {
    // The plain text is turned into UTF-8 bytes before encoding, so non-ASCII characters keep
    // their value.
    return toText(() -> new CharsInputStream(decodedData, StandardCharsets.UTF_8));
  }

  @Override
  public InputStream openDecodedStream() {
    try {
      return openDecodedStream.get();
    } catch (Exception e) {
      throw ErrorTools.smartWrap(e);
    }
  }

  @Override
  public InputStream openEncodedStream() {
    try {
      return openEncodedStream.get();
    } catch (Exception e) {
      throw ErrorTools.smartWrap(e);
    }
  }

  public BytesSegment getDecodedBytes() {
    ByteArrayOutputStreamEx os = new ByteArrayOutputStreamEx();
    try {
      try (InputStream is = openDecodedStream();) {
        Io.copyStream(is, os);
      }
    } catch (IOException e) {
      throw ErrorTools.smartWrap(e);
    }
    return os.detach();
  }

  public InputStream openBinaryData() {
    return openDecodedStream();
  }
  
  /**
   * Превращает входной поток в поток представления base64.
   * @param inputStream
   * @return
   */
  public static InputStream encode(InputStream inputStream) {
    // The MIME encoder breaks its output into lines of at most 76 characters.
    return new OutputEncoderAsInputStream(inputStream,
        (buffer) -> Base64.getMimeEncoder().wrap(buffer));
  }
  
  /**
   * Декодирует входной поток, представленный в base64, в его бинарное представление.
   * @param inputStream
   * @return
   */
  public static InputStream decode(InputStream inputStream) {
    // The MIME decoder skips characters outside the base64 alphabet, such as those line breaks.
    return Base64.getMimeDecoder().wrap(inputStream);
  }
}
