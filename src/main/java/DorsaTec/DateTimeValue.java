package DorsaTec;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * A date and time as read on a clock (local time unless turned to GMT), or no value. Its text is
 * "yyyy-MM-dd HH:mm:ss.SSS", which sorts as the times do.
 */
public class DateTimeValue implements Comparable<DateTimeValue> {
	private static final DateTimeFormatter TEXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	private final LocalDateTime value;

	/** No value; all such values are equal. */
	public DateTimeValue() {
		this(null);
	}

	public DateTimeValue(LocalDateTime value) {
		this.value = value;
	}

	/**
	 * Reads the text forms DateTime reads, epoch milliseconds, or a time with a zone or offset
	 * (shown in local time); toGmt then turns local time into GMT. Null gives no value.
	 */
	public static DateTimeValue parse(String text, boolean toGmt) throws ProcessingException {
		if (text == null) {
			return new DateTimeValue();
		}
		LocalDateTime v;
		try {
			Instant instant = OffsetDateTime.parse(text.trim().replace(' ', 'T')).toInstant();
			v = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
		} catch (DateTimeParseException e) {
			v = LocalDateTime.ofInstant(Instant.ofEpochMilli(DateTime.parse(text, false, false).getTime()), ZoneId.systemDefault());
		}
		DateTimeValue result = new DateTimeValue(v);
		return toGmt ? result.toGmt() : result;
	}

	/** This local time as GMT. */
	public DateTimeValue toGmt() {
		return value == null ? this : new DateTimeValue(LocalDateTime.ofInstant(value.atZone(ZoneId.systemDefault()).toInstant(), ZoneOffset.UTC));
	}

	public LocalDateTime getValue() {
		return value;
	}

	/** No value comes first. */
	@Override
	public int compareTo(DateTimeValue other) {
		if (value == null || other.value == null) {
			return value == null ? (other.value == null ? 0 : -1) : 1;
		}
		return value.compareTo(other.value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DateTimeValue && compareTo((DateTimeValue) o) == 0;
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public String toString() {
		return value == null ? "" : value.format(TEXT);
	}
}
