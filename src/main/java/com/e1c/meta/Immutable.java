package com.e1c.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type whose state does not change after construction.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Immutable {
}
