package com.e1c.base.convert;

/**
 * Marks a registry of converters between types.
 */
public interface INeedDirectConvert {
}
