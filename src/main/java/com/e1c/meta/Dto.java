package com.e1c.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a plain data holder: public fields, no logic.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Dto {
}
