/*
 * Builds a DateTime by passing the raw long to its constructor.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.core.time.DateTime;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertLongToDateTime implements IDirectConvert<Long, DateTime>
{
    @Override
    public Class<?> getTargetType() { return DateTime.class; }

    @Override
    public Class<?> getOriginType() { return Long.class; }

    @Override
    public DateTime convert(Long value)
    {
        // What the number means is decided by that DateTime constructor; a null Long throws on
        // unboxing.
        return new DateTime(value.longValue());
    }

}
