package com.e1c.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a method whose repeated calls have the effect of one.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Idempotent {
}
