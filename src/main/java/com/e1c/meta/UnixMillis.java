package com.e1c.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a value in milliseconds (a time since the Unix epoch or a duration).
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface UnixMillis {
}
