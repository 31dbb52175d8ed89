package com.e1c.base.log;

import java.util.function.Supplier;

/**
 * A small log; messages are made only when they are written.
 */
public interface ILightLog {
    /**
     * Each method returns the log, so calls can be chained.
     */
    ILightLog trace(Supplier<String> msg);

    ILightLog info(Supplier<String> msg);

    ILightLog warn(Supplier<String> msg);

    ILightLog severe(Supplier<String> msg);

    ILightLog severe(Throwable error);

    ILightLog severe(String msg, Throwable error);
}
