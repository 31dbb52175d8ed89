/*
 * Builds a java.util.Date from a Long read as milliseconds since the epoch.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertLongToDate implements IDirectConvert<Long, java.util.Date>
{
    @Override
    public Class<?> getTargetType() { return java.util.Date.class; }

    @Override
    public Class<?> getOriginType() { return Long.class; }

    @Override
    public java.util.Date convert(Long value)
    {
        // For example, 0 gives the epoch instant; a null Long throws on unboxing.
        return new java.util.Date(value.longValue());
    }

}
