package com.e1c.core.convert;

import com.e1c.base.BytesSegment;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.text.IHexData;
import com.e1c.core.text.HexData;
import com.e1c.meta.Stateless;

import java.io.ByteArrayInputStream;

@Stateless
public class ConvertBytesSegmentToHexData implements IDirectConvert<BytesSegment, IHexData> 
{
    @Override
    public Class<?> getTargetType() { return IHexData.class; }

    @Override
    public Class<?> getOriginType() { return BytesSegment.class; }

    @Override
    public IHexData convert(BytesSegment segment)
    {
        // The supplier opens a new stream on each call, covering only the bytes of the segment.
        return HexData.toText(() -> new ByteArrayInputStream(segment.array, segment.offset, segment.length));
    }        
}
