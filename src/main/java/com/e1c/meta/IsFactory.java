package com.e1c.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a method that creates and returns a new object.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface IsFactory {
}
