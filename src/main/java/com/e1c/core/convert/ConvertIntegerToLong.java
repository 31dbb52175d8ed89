/*
 * Widens an Integer to a Long; every int value fits, so the result is always exact.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertIntegerToLong implements IDirectConvert<Integer, Long>
{
    @Override
    public Class<?> getTargetType() { return Long.class; }

    @Override
    public Class<?> getOriginType() { return Integer.class; }

    @Override
    public Long convert(Integer value)
    {
        return value.longValue();
    }

}
