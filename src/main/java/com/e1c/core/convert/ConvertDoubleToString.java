/*
 * Renders a Double with Double.toString, so 1e10 gives "1.0E10" and NaN gives "NaN".
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertDoubleToString implements IDirectConvert<Double, String>
{
    @Override
    public Class<?> getTargetType() { return String.class; }

    @Override
    public Class<?> getOriginType() { return Double.class; }

    @Override
    public String convert(Double value)
    {
        return value.toString();
    }   
}
