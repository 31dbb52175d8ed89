/*
 * Renders a Float with Float.toString, so 1e10f gives "1.0E10" and NaN gives "NaN".
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertFloatToString implements IDirectConvert<Float, String>
{
    @Override
    public Class<?> getTargetType() { return String.class; }

    @Override
    public Class<?> getOriginType() { return Float.class; }

    @Override
    public String convert(Float value)
    {
        return value.toString();
    }   
}
