/*
 * Narrows a BigInteger to a Long only when it fits exactly.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.math.BigInteger;

@Stateless
public class ConvertBigIntegerToLong implements IDirectConvert<BigInteger, Long>
{
    @Override
    public Class<?> getTargetType() { return Long.class; }

    @Override
    public Class<?> getOriginType() { return BigInteger.class; }

    @Override
    public Long convert(BigInteger value)
    {
        // Values outside the long range throw ArithmeticException instead of silently dropping
        // high bits.
        return value.longValueExact();
    }   
}
