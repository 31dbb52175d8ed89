/*
 * Maps the Integer 1 to true and 0 to false, and rejects every other value.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.IllegalFormatException;
import com.e1c.meta.Stateless;

@Stateless
public class ConvertIntegerToBoolean implements IDirectConvert<Integer, Boolean>
{
    @Override
    public Class<?> getTargetType() { return Boolean.class; }
    
    @Override
    public Class<?> getOriginType() { return Integer.class; }

    @Override
    public Boolean convert(Integer value)
    {
        var v = value.intValue();
        // Only 0 and 1 pass, so 2 or -1 throws IllegalFormatException instead of being treated as
        // true.
        if (v < 0 || v > 1)
        {
            throw new IllegalFormatException("The value must be 0 or 1 but was " + value);
        }        
        // At this point v is 0 or 1, so this yields true only for 1.
        return v != 0;
    }
}
