package com.e1c.core.convert;

import com.e1c.base.BytesSegment;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.text.IBase64Data;
import com.e1c.core.text.Base64Text;
import com.e1c.meta.Stateless;

import java.io.ByteArrayInputStream;

@Stateless
public class ConvertBytesSegmentToBase64 implements IDirectConvert<BytesSegment, IBase64Data>
{   
    @Override
    public Class<?> getTargetType() { return IBase64Data.class; }

    @Override
    public Class<?> getOriginType() { return BytesSegment.class; }
    
    @Override
    public IBase64Data convert(BytesSegment segment)
    {
        // The supplier opens a new stream on each call, covering only the bytes of the segment.
        return Base64Text.toText(() -> new ByteArrayInputStream(segment.array, segment.offset, segment.length));
    }
}
