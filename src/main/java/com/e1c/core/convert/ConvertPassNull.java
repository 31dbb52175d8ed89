/*
 * Wraps another converter so that null input gives null without calling it. Every other value, and
 * both reported types, are delegated unchanged.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;

import java.util.Objects;

public final class ConvertPassNull<From, To> implements IDirectConvert<From, To> {

    private IDirectConvert<From, To> converter;
    
    public ConvertPassNull(IDirectConvert<From, To> converter) {
        // A null delegate is rejected here with a NullPointerException, so convert never has to
        // check it.
        this.converter = Objects.requireNonNull(converter);
    }
    
    public static <From, To> ConvertPassNull<From, To> wrap(IDirectConvert<From, To> converter) {
        return new ConvertPassNull<From, To>(converter);
    }
    
    @Override
    public Class<?> getTargetType(){
        return converter.getTargetType();
    }
    
    @Override
    public Class<?> getOriginType(){
        return converter.getOriginType();
    }

    @Override
    public To convert(From value){
        if (value == null)
            return null;
        return converter.convert(value);
    }
}
