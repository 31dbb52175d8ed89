package com.e1c.core.concurrent;

import com.e1c.base.concurrent.IActionRepeater;
import com.e1c.base.funcs.Act;
import com.e1c.base.funcs.Func2;
import com.e1c.base.funcs.Supplier;
import com.e1c.core.exception.ErrorTools;
import com.e1c.meta.Threadsafe;

/**
 * Класс для удобного повторения действий через некоторое время.
 */
@Threadsafe
@SuppressWarnings("unused")
public class ActionRepeater
    implements IActionRepeater {
    protected final int maxAttempts;
    protected final Class<?>[] repeatExceptions;
    protected final int[] waitGaps;

    /**
     * Создание экземпляра класса.
     * Максимальное число попыток установлено как 10
     */
    public ActionRepeater() {
        // By default up to 10 retries follow the first try, using the default wait gaps.
        this(10);
    }

    /**
     * Создание экземпляра класса.
     *
     * @param maxAttempts максимальное число попыток, должно быть 1 или больше
     */
    public ActionRepeater(int maxAttempts) {
        // Default pauses in milliseconds; after the ninth retry the last pause, 3000, is reused.
        this(maxAttempts, null, new int[]{100, 300, 300, 500, 500, 1000, 1000, 2000, 3000});
    }


    /**
     * Создание экземпляра класса.
     *
     * @param maxAttempts максимальное число попыток, должно быть 1 или больше
     * @param waitGaps    пауза между попытками. Если кол-во попыток больше размера
     *                    данного массива, то используется пауза последнего шага.
     */
    public ActionRepeater(int maxAttempts, int[] waitGaps) {
        this(maxAttempts, null, waitGaps);
    }


    /**
     * Создание экземпляра класса.
     *
     * @param maxAttempts      максимальное число попыток, должно быть 1 или больше
     * @param repeatExceptions при каком классе исключения повторяем действие
     * @param waitGaps         пауза между попытками. Если кол-во попыток больше размера
     *                         данного массива, то используется пауза последнего шага.
     */
    public ActionRepeater(int maxAttempts, Class<?>[] repeatExceptions, int[] waitGaps) {
        super();
        if (maxAttempts < 1) {
            throw new IllegalArgumentException("The argument 'maxAttempts' must be greater or equal than 1.");
        }

        this.maxAttempts = maxAttempts;
        this.repeatExceptions = repeatExceptions;
        this.waitGaps = waitGaps;
    }


    /**
     * Генерирует интервалы ожидания для растущей линии ожидания.
     *
     * @param countGaps  кол-во генерируемых интервалов
     * @param startGap   начальный временной интервал. В мс.
     * @param growFactor коэффициент роста. Должен быть не меньше 1.
     * @param maxGap     максимальный интервал
     * @return сгенерированный набор временных интервалов.
     */
    public static int[] generateWaitGaps(int countGaps, int startGap, float growFactor, int maxGap) {
        if (startGap < 0) {
            throw new IllegalArgumentException("The argument 'startGap' can be 0 or greater.");
        }

        if (startGap > maxGap) {
            throw new IllegalArgumentException("The argument 'startGap' must be less than 'maxGap'.");
        }

        if (growFactor < 1) {
            throw new IllegalArgumentException("The argument 'growFactor' must be greater or equal 1.");
        }

        // countGaps must be at least 1, or writing gaps[0] fails.
        int[] gaps = new int[countGaps];
        gaps[0] = startGap;
        for (int i = 1; i < countGaps; i++) {
            // Truncating to int can make a small gap stop growing: with startGap 1 and growFactor
            // 1.5 the result stays 1. A zero start stays zero.
            int nextGap = (int) (gaps[i - 1] * growFactor);
            // The result is clamped between the previous gap and maxGap; this also catches a
            // float-to-int cast that saturates.
            if (nextGap < gaps[i - 1]) {
                nextGap = gaps[i - 1];
            } else if (nextGap > maxGap) {
                nextGap = maxGap;
            }

            gaps[i] = nextGap;
        }

        return gaps;
    }


    @Override
    public void repeat(Act action)
            throws Exception {
        repeat((Supplier<Boolean>) () -> {
            action.apply();
            return true;
        });
    }

    @Override
    public void runtimeRepeat(Act action) {
        try {
            repeat((Supplier<Boolean>) () -> {
                action.apply();
                return true;
            });
        } catch (Exception e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public <TRes> TRes repeat(Supplier<TRes> action)
            throws Exception {
        // Without a custom filter every matching exception is retried until the attempt limit.
        return repeat(action, (ex, attempt) -> true);
    }

    @Override
    public <TRes> TRes runtimeRepeat(Supplier<TRes> action) {
        try {
            return repeat(action, (ex, attempt) -> true);
        } catch (Exception e) {
            throw ErrorTools.smartWrap(e);
        }
    }

    @Override
    public <TRes> TRes repeat(Supplier<TRes> action,
            Func2<Exception, Integer, Boolean> next)
            throws Exception {

        // attempt counts retries already done, so the action runs up to maxAttempts + 1 times in
        // total: with maxAttempts 1 it runs twice.
        int attempt = -1;
        final int maxGapIndex = waitGaps.length - 1;
        for (;;) {
            try {
                attempt++;
                return action.get();
            } catch (Exception ex) {
                // The order matters: type filter first, then the limit, then the caller's veto.
                // The veto is never consulted for a non-retryable exception or once the limit is
                // reached.
                if (!isRepeatException(ex)) {
                    throw ex;
                }
                if (attempt >= maxAttempts) {
                    throw ex;
                }
                
                // The filter receives the 1-based number of the coming retry.
                if (next != null && !next.apply(ex, attempt + 1)) {
                    throw ex;
                }
                
                // The first retry waits waitGaps[0]. An empty waitGaps array gives an index of -1
                // and fails here, and InterruptedException from the sleep stops retrying.
                Thread.sleep(waitGaps[Math.min(attempt, maxGapIndex)]);
            }
        }
    }

    @Override
    public <TRes> TRes runtimeRepeat(Supplier<TRes> action,
            Func2<Exception, Integer, Boolean> next) {
        try {
            return repeat(action, next);
        } catch (Exception e) {
            throw ErrorTools.smartWrap(e);
        }
    }


    /**
     * Какие исключения будут повторяться. Если список пуст, то повторяются
     * любые исключения.
     */
    public Class<?>[] getRepeatExceptions() {
        return repeatExceptions;
    }

    protected boolean isRepeatException(Exception ex) {
        // Both null and empty mean any exception is retried; subclasses of a listed class also
        // match.
        if (repeatExceptions == null
                || repeatExceptions.length == 0) {
            return true;
        }
        Class<?> tEx = ex.getClass();
        for (Class<?> tHexp : repeatExceptions) {
            if (tHexp.isAssignableFrom(tEx)) {
                return true;
            }
        }
        return false;
    }

}
