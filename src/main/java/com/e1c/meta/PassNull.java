package com.e1c.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a method that passes a null argument through as a null result.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface PassNull {
}
