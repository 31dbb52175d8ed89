package com.e1c.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type that holds only static units (helpers), no state.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface OnlyUnits {
}
