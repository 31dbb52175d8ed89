/*
 * Holds the hour, minute, second and millisecond of a time of day as an immutable value that is
 * equal by all four parts.
 */
package com.e1c.base.time;

/**
 * A time of day in its parts.
 */
public class TimeParts {
    public final int hour;
    public final int minute;
    public final int second;
    public final int millis;

    public TimeParts(int hour, int minute, int second, int millis) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.millis = millis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeParts)) return false;
        TimeParts that = (TimeParts) o;
        return hour == that.hour && minute == that.minute && second == that.second && millis == that.millis;
    }

    @Override
    public int hashCode() {
        // Uses the count of milliseconds since midnight: 01:02:03.004 gives 3723004.
        return ((hour * 60 + minute) * 60 + second) * 1000 + millis;
    }

    @Override
    public String toString() {
        // Pads each part to a fixed width: parts 1, 2, 3 and 4 print as 01:02:03.004.
        return String.format("%02d:%02d:%02d.%03d", hour, minute, second, millis);
    }
}
