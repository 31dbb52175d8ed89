/*
 * Renders a Long in decimal, with a leading minus for negatives, so -7 gives "-7".
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertLongToString implements IDirectConvert<Long, String>
{
    @Override
    public Class<?> getTargetType() { return String.class; }

    @Override
    public Class<?> getOriginType() { return Long.class; }

    @Override
    public String convert(Long value)
    {
        return value.toString();
    }
}
