/*
 * Narrows a Long to an Integer only when it fits exactly.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertLongToInt implements IDirectConvert<Long, Integer>
{
    @Override
    public Class<?> getTargetType() { return Integer.class; }

    @Override
    public Class<?> getOriginType() { return Long.class; }

    @Override
    public Integer convert(Long value)
    {
        // toIntExact throws ArithmeticException outside the int range, so 2147483648L fails.
        return Math.toIntExact(value);
    }
}
