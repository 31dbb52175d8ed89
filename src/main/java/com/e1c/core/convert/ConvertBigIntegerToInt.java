/*
 * Narrows a BigInteger to an Integer only when it fits exactly.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.math.BigInteger;

@Stateless
public class ConvertBigIntegerToInt implements IDirectConvert<BigInteger, Integer>
{
    @Override
    public Class<?> getTargetType() { return Integer.class; }

    @Override
    public Class<?> getOriginType() { return BigInteger.class; }

    @Override
    public Integer convert(BigInteger value)
    {
        // Out of int range throws ArithmeticException, so 2147483648 fails rather than wrapping.
        return value.intValueExact();
    }   
}
