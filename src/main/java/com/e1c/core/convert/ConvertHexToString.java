/*
 * Returns the hex text itself, not the decoded bytes, by reading the encoded stream to its end as
 * UTF-8.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ErrorWrap;
import com.e1c.base.text.IHexData;
import com.e1c.core.io.Io;
import com.e1c.meta.Stateless;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@Stateless
public class ConvertHexToString implements IDirectConvert<IHexData, String>
{
    @Override
    public Class<?> getTargetType() { return String.class; }

    @Override
    public Class<?> getOriginType() { return IHexData.class; }

    @Override
    public String convert(IHexData value)
    {
        // The stream is closed once read.
        try (InputStream inputStream = value.openEncodedStream())
        {
            // The encoded stream yields the hex digits, so the result is the text form.
            return Io.readAllText(inputStream, StandardCharsets.UTF_8).toString();
        }
        catch (Exception ex)
        {
            // Any failure, including on close, is rethrown unchecked through ErrorWrap.
            throw ErrorWrap.toRuntimeException(ex);
        }
    }
}
