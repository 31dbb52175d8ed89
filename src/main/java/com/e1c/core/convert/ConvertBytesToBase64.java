/*
 * Wraps a byte array as Base64 text by handing Base64Text a supplier of streams over the array.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.text.IBase64Data;
import com.e1c.core.text.Base64Text;
import com.e1c.meta.Stateless;

import java.io.ByteArrayInputStream;

@Stateless
public class ConvertBytesToBase64 implements IDirectConvert<byte[], IBase64Data>
{   
    @Override
    public Class<?> getTargetType() { return IBase64Data.class; }

    @Override
    public Class<?> getOriginType() { return byte[].class; }
    
    @Override
    public IBase64Data convert(byte[] value)
    {
        // The lambda captures the array itself, not a copy, and makes a new stream on each call.
        return Base64Text.toText(() -> new ByteArrayInputStream(value));
    }
}
