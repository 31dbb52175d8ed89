package com.e1c.base.exception;

import java.util.Arrays;
import java.util.List;

/**
 * Groups several errors; they are its suppressed exceptions, in order.
 */
public class AggregateException extends RuntimeException {

    public AggregateException(List<? extends Throwable> errors) {
        // The count is fixed in the message, e.g. two errors give "One or more errors occurred
        // (2)."
        super("One or more errors occurred (" + errors.size() + ").");
        for (Throwable error : errors) {
            // A null error makes addSuppressed throw NullPointerException.
            addSuppressed(error);
        }
    }

    public AggregateException(Throwable... errors) {
        // A null array throws NullPointerException in Arrays.asList.
        this(Arrays.asList(errors));
    }

    /**
     * @return null for a null or empty list, otherwise an AggregateException of all the errors.
     */
    public static Exception tryGroup(List<Exception> errors) {
        if (errors == null || errors.isEmpty()) {
            return null;
        }
        return new AggregateException(errors);
    }
}
