package com.e1c.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a plain object with fields set by its caller.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Pojo {
}
