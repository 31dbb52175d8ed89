/*
 * Formats an IDateTime as text by passing its epoch milliseconds, as a Date, to a DateFormat from
 * the given supplier.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.time.IDateTime;
import com.e1c.meta.Stateless;

import java.text.DateFormat;
import java.util.Date;
import java.util.function.Supplier;

@Stateless
public class ConvertDateTimeToString implements IDirectConvert<IDateTime, String>
{
    /**
     * Called on every convert, so each call formats with whatever instance the supplier returns at
     * that moment.
     */
    final Supplier<DateFormat> formatter;
    
    public ConvertDateTimeToString(Supplier<DateFormat> formatter)
    {
        // A null supplier is rejected at construction, not at the first conversion.
        if (formatter == null) throw new NullPointerException();
        this.formatter = formatter;
    }
    
    @Override
    public Class<?> getTargetType() { return String.class; }

    @Override
    public Class<?> getOriginType() { return IDateTime.class; }

    @Override
    public String convert(IDateTime value)
    {
        // DateFormat.format takes a Date, not an IDateTime.
        return formatter.get().format(new Date(value.toEpochMilli()));
    }   
}
