/*
 * Renders a BigInteger in decimal with a leading minus for negatives.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.math.BigInteger;

@Stateless
public class ConvertBigIntegerToString implements IDirectConvert<BigInteger, String>
{
    @Override
    public Class<?> getTargetType() { return String.class; }

    @Override
    public Class<?> getOriginType() { return BigInteger.class; }

    @Override
    public String convert(BigInteger value)
    {
        // For example, -42 gives "-42"; radix 10 is always used.
        return value.toString();
    }   
}
