/*
 * Wraps a byte array as hex text by handing HexData a supplier of streams over the array.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.text.IHexData;
import com.e1c.core.text.HexData;
import com.e1c.meta.Stateless;

import java.io.ByteArrayInputStream;

@Stateless
public class ConvertBytesToHex implements IDirectConvert<byte[], IHexData> 
{
    @Override
    public Class<?> getTargetType() { return IHexData.class; }

    @Override
    public Class<?> getOriginType() { return byte[].class; }

    @Override
    public IHexData convert(byte[] value)
    {
        // The lambda captures the array itself, not a copy, and makes a new stream on each call.
        return HexData.toText(() -> new ByteArrayInputStream(value));
    }        
}
