/*
 * Renders a Boolean as the text "true" or "false".
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertBooleanToString implements IDirectConvert<Boolean, String>
{
    @Override
    public Class<?> getTargetType() { return String.class; }
    
    @Override
    public Class<?> getOriginType() { return Boolean.class; }

    @Override
    public String convert(Boolean value)
    {
        // A null value throws NullPointerException on this call.
        return value.toString();
    }
}
