/*
 * Maps true to 1 and false to 0.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertBooleanToInteger implements IDirectConvert<Boolean, Integer>
{
    @Override
    public Class<?> getTargetType() { return Integer.class; }
    
    @Override
    public Class<?> getOriginType() { return Boolean.class; }

    @Override
    public Integer convert(Boolean value)
    {
        // Unboxing a null Boolean here throws NullPointerException.
        return value ? 1 : 0;
    }
}
