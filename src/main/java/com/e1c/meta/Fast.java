package com.e1c.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks code on a hot path; the value is the expected cost of one call in microseconds.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Fast {
    /**
     * 0 means no cost is given.
     */
    int value() default 0;
}
