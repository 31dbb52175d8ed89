package com.e1c.core.store;

import com.e1c.meta.Dto;

/**
 * Значение хранилища которое в том числе содержит
 * и время последнего обновления значения
 *
 * @param <T> - тип значения
 */
@Dto
public class LastUpdatedValue<T> {
    /**
     * Any value type is accepted and stored as given, with no copy; lastUpdated is an arbitrary
     * long whose time unit is left to the caller.
     */
    public final T value;
    public final long lastUpdated;

    public LastUpdatedValue(T value, long lastUpdated) {
        this.value = value;
        this.lastUpdated = lastUpdated;
    }

    public static <T> LastUpdatedValue<T> of(T value, long lastUpdated) {
        return new LastUpdatedValue<>(value, lastUpdated);
    }
}
