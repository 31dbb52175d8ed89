/*
 * Narrows an Integer to a Short, keeping only the low 16 bits.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertIntegerToShort implements IDirectConvert<Integer, Short>
{
    @Override
    public Class<?> getTargetType() { return Short.class; }

    @Override
    public Class<?> getOriginType() { return Integer.class; }

    @Override
    public Short convert(Integer value)
    {
        // No range check: 65537 gives 1, and 40000 gives -25536.
        return value.shortValue();
    }
}
