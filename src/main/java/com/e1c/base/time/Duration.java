/*
 * Wraps java.time.Duration as an immutable span, built from clock parts, milliseconds or
 * nanoseconds. It is compared, hashed and printed by the wrapped value.
 */
package com.e1c.base.time;

/**
 * A span of time.
 */
public final class Duration implements Comparable<Duration> {
    private final java.time.Duration span;

    private Duration(java.time.Duration span) {
        this.span = span;
    }

    public static Duration of(int hours, int minutes, int seconds, int millis) {
        // Each part is added on, so parts outside their usual range, or negative parts, still sum:
        // of(0, 90, 0, 0) equals one hour and 30 minutes.
        return new Duration(java.time.Duration.ofHours(hours).plusMinutes(minutes).plusSeconds(seconds).plusMillis(millis));
    }

    public static Duration ofMillis(long millis) {
        return new Duration(java.time.Duration.ofMillis(millis));
    }

    public static Duration ofNanos(long nanos) {
        return new Duration(java.time.Duration.ofNanos(nanos));
    }

    public long toNanos() {
        // Throws ArithmeticException when the span is too long for a long count of nanoseconds.
        return span.toNanos();
    }

    @Override
    public int compareTo(Duration o) {
        return span.compareTo(o.span);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Duration && span.equals(((Duration) o).span);
    }

    @Override
    public int hashCode() {
        return span.hashCode();
    }

    /**
     * @return the ISO 8601 form, e.g. {@code PT1H30M} or {@code PT0.25S}.
     */
    @Override
    public String toString() {
        return span.toString();
    }
}
