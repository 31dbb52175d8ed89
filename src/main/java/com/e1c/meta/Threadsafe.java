package com.e1c.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type whose instances may be shared between threads.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Threadsafe {
}
