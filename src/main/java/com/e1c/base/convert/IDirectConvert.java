package com.e1c.base.convert;

/**
 * Converts a value of one type into another type.
 */
public interface IDirectConvert<TOrigin, TTarget> {
    /**
     * Reported at runtime, because TOrigin and TTarget are erased.
     */
    Class<?> getOriginType();

    Class<?> getTargetType();

    TTarget convert(TOrigin value);
}
