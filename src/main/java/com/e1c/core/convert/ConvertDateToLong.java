/*
 * Turns a java.util.Date into milliseconds since the epoch; new Date(0) gives 0.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertDateToLong implements IDirectConvert<java.util.Date, Long>
{
    @Override
    public Class<?> getTargetType() { return Long.class; }

    @Override
    public Class<?> getOriginType() { return java.util.Date.class; }

    @Override
    public Long convert(java.util.Date value)
    {
        return value.getTime();
    }

}
