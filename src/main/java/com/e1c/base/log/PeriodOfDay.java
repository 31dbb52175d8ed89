package com.e1c.base.log;

/**
 * A rotation period within a day.
 */
public enum PeriodOfDay {
    H24(24);

    private final int hours;

    PeriodOfDay(int hours) {
        this.hours = hours;
    }

    public int hours() {
        return hours;
    }
}
