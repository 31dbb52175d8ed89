/*
 * Formats a java.util.Date with a DateFormat taken from the given supplier on each call.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.text.DateFormat;
import java.util.function.Supplier;

@Stateless
public class ConvertDateToString implements IDirectConvert<java.util.Date, String>
{
    final Supplier<DateFormat> formatter;
    
    public ConvertDateToString(Supplier<DateFormat> formatter)
    {
        // A null supplier is rejected here, so convert never has to check it.
        if (formatter == null) throw new NullPointerException();
        this.formatter = formatter;
    }
    
    @Override
    public Class<?> getTargetType() { return String.class; }

    @Override
    public Class<?> getOriginType() { return java.util.Date.class; }

    @Override
    public String convert(java.util.Date value)
    {
        // A fresh get() on every call means this class holds no formatter of its own.
        return formatter.get().format(value);
    }   
}
