/*
 * Builds a UUID from a byte array by delegating to UuidTools.fromBytes.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.core.id.UuidTools;
import com.e1c.meta.Stateless;

import java.util.UUID;

@Stateless
public class ConvertBytesToUuid implements IDirectConvert<byte[], UUID>
{   
    @Override
    public Class<?> getTargetType()
    {
        return UUID.class;
    }

    @Override
    public Class<?> getOriginType()
    {
        return byte[].class;
    }

    @Override
    public UUID convert(byte[] value)
    {
        // Any length or format rules on the bytes are set by UuidTools.fromBytes.
        return UuidTools.fromBytes(value);
    }        
}
