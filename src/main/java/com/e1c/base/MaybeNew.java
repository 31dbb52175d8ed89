package com.e1c.base;

/**
 * A value together with whether the call that gave it created it.
 */
public class MaybeNew<T> {
    public final T value;
    public final boolean isNew;

    public MaybeNew(T value, boolean isNew) {
        this.value = value;
        this.isNew = isNew;
    }

    public static <T> MaybeNew<T> asNew(T value) {
        return new MaybeNew<>(value, true);
    }

    /**
     * The value is kept as given; either kind may hold null.
     */
    public static <T> MaybeNew<T> asOld(T value) {
        return new MaybeNew<>(value, false);
    }
}
