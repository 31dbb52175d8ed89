package com.e1c.base.concurrent;

import com.e1c.base.funcs.Act;
import com.e1c.base.funcs.Func2;
import com.e1c.base.funcs.Supplier;

/**
 * Repeats a failing action, with pauses between the attempts.
 */
public interface IActionRepeater {
    void repeat(Act action) throws Exception;

    /**
     * Declares no checked exception, so callers need no throws clause or catch.
     */
    void runtimeRepeat(Act action);

    <TRes> TRes repeat(Supplier<TRes> action) throws Exception;

    <TRes> TRes runtimeRepeat(Supplier<TRes> action);

    /**
     * @param needRepeat decides from the error and the attempt number whether to try again.
     */
    <TRes> TRes repeat(Supplier<TRes> action, Func2<Exception, Integer, Boolean> needRepeat) throws Exception;

    <TRes> TRes runtimeRepeat(Supplier<TRes> action, Func2<Exception, Integer, Boolean> needRepeat);
}
