/*
 * Turns an IDateTime into its epoch milliseconds, boxed as a Long.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.time.IDateTime;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertDateTimeToLong implements IDirectConvert<IDateTime, Long>
{
    @Override
    public Class<?> getTargetType() { return Long.class; }

    @Override
    public Class<?> getOriginType() { return IDateTime.class; }

    @Override
    public Long convert(IDateTime value)
    {
        // The result comes straight from toEpochMilli, with no rounding or zone handling here.
        return value.toEpochMilli();
    }

}
