/*
 * Wraps a converter so that null and zero-length character sequences both give null before any
 * delegation. Every other value, and both type queries, go straight to the wrapped converter.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;

import java.util.Objects;

public class ConvertPassNullOrEmpty<From, To> implements IDirectConvert<From, To>{
    
    private IDirectConvert<From, To> converter;
    
    public ConvertPassNullOrEmpty(IDirectConvert<From, To> converter) {
        this.converter = Objects.requireNonNull(converter);
    }
    
    public static <From, To> ConvertPassNullOrEmpty<From, To> wrap(IDirectConvert<From, To> converter) {
        return new ConvertPassNullOrEmpty<From, To>(converter);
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
        // Only a length of zero counts as empty, so a string of spaces such as " " still reaches
        // the delegate.
        if (value instanceof CharSequence) {
            CharSequence cs = (CharSequence) value;
            if (cs.length() == 0)
                return null;
        }
        return converter.convert(value);
    }
}
