package com.e1c.base.convert;

/**
 * Gives converters from text.
 */
public interface INeedTextConvert {
    /**
     * @return the converter from a string to the type; fails when there is none.
     */
    <TTo> IDirectConvert<String, TTo> fromText(Class<?> toType);
}
