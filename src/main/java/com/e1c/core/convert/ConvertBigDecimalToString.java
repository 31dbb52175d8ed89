/*
 * Formats a BigDecimal with its standard toString, which can use exponent notation; new
 * BigDecimal("1E+3") gives "1E+3", not "1000".
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.math.BigDecimal;

@Stateless
public class ConvertBigDecimalToString implements IDirectConvert<BigDecimal, String>
{
    @Override
    public Class<?> getTargetType() { return String.class; }

    @Override
    public Class<?> getOriginType() { return BigDecimal.class; }

    @Override
    public String convert(BigDecimal value)
    {
        return value.toString();
    }   
}
