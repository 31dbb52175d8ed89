package com.e1c.core.time;

import com.e1c.base.time.IDateTime;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Date;

/**
 * An immutable instant in milliseconds since the Unix epoch; days begin at local midnight in the
 * default time zone, the one that the date formatters use.
 */
public final class DateTime implements IDateTime {
	private final long epochMillis;

	public DateTime(long epochMillis) {
		this.epochMillis = epochMillis;
	}

	public static DateTime of(long epochMillis) {
		return new DateTime(epochMillis);
	}

	/**
	 * @return null for a null date.
	 */
	public static DateTime of(Date date) {
		return date == null ? null : new DateTime(date.getTime());
	}

	public static DateTime now() {
		return new DateTime(System.currentTimeMillis());
	}

	@Override
	public long toEpochMilli() {
		return epochMillis;
	}

	@Override
	public IDateTime getBeginOfDay() {
		ZoneId zone = ZoneId.systemDefault();
		// atStartOfDay takes the zone rules into account, so on a day without a local midnight it
		// gives the first valid time.
		return new DateTime(Instant.ofEpochMilli(epochMillis).atZone(zone).toLocalDate()
				.atStartOfDay(zone).toInstant().toEpochMilli());
	}

	@Override
	public IDateTime plusHours(int hours) {
		// The long constant keeps the product in long. In int, 597 hours would already overflow.
		// These are fixed hours, not calendar hours.
		return new DateTime(epochMillis + hours * 3_600_000L);
	}

	@Override
	public int compareTo(IDateTime o) {
		return Long.compare(epochMillis, o.toEpochMilli());
	}

	@Override
	public boolean equals(Object o) {
		// Only another DateTime can be equal, while compareTo takes any IDateTime, so compareTo
		// returning 0 does not imply equals.
		return o instanceof DateTime && ((DateTime) o).epochMillis == epochMillis;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(epochMillis);
	}

	@Override
	public String toString() {
		// Gives, for example, 2024-01-02T10:00+03:00. The seconds are left out when they are zero.
		return Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).toOffsetDateTime().toString();
	}
}
