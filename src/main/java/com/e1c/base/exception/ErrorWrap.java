package com.e1c.base.exception;

/**
 * Wraps a checked exception as an unchecked one. The message is the one that
 * {@link RuntimeException#RuntimeException(Throwable)} makes, "&lt;cause class&gt;: &lt;message&gt;",
 * so that unwrapping code recognises the wrapper.
 */
public class ErrorWrap extends RuntimeException {

    public ErrorWrap(Throwable cause) {
        super(cause);
    }

    /**
     * @return ex itself when it is a RuntimeException, otherwise an ErrorWrap of it.
     */
    public static RuntimeException toRuntimeException(Exception ex) {
        if (ex instanceof RuntimeException) {
            return (RuntimeException) ex;
        }
        return new ErrorWrap(ex);
    }
}
