/*
 * Decodes hex data into a BytesSegment by copying its whole decoded stream into an in-memory
 * buffer and returning what that buffer detaches.
 */
package com.e1c.core.convert;

import com.e1c.base.BytesSegment;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.text.IHexData;
import com.e1c.core.io.ByteArrayOutputStreamEx;
import com.e1c.core.io.Io;
import com.e1c.meta.Stateless;

import java.io.InputStream;

@Stateless
public class ConvertHexToBytesSegment implements IDirectConvert<IHexData, BytesSegment>
{   
    @Override
    public Class<?> getTargetType() { return BytesSegment.class; }

    @Override
    public Class<?> getOriginType() { return IHexData.class; }
    
    @Override
    public BytesSegment convert(IHexData value)
    {
        // The stream is closed once read.
        try (InputStream in = value.openDecodedStream())
        {
            var out = new ByteArrayOutputStreamEx();
            Io.copyStream(in, out);                
            // Detaching happens only after the copy has drained the stream, so the segment holds
            // all decoded bytes.
            return out.detach();
        }
        catch (Exception ex)
        {
            // Failures in opening, reading or closing surface as the unchecked exception ErrorWrap
            // builds.
            throw ErrorWrap.toRuntimeException(ex);
        }
    }
}
