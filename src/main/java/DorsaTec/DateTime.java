package DorsaTec;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

/**
 * A local date and time, with the parser for its text forms.
 */
public class DateTime {
	private static final DateTimeFormatter DATE_TEXT = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);

	private final LocalDateTime value;

	private DateTime(LocalDateTime value) {
		this.value = value;
	}

	/** 1970-01-01 00:00: supplies the fields a text leaves out. */
	public static DateTime getDefault() {
		return new DateTime(LocalDate.EPOCH.atStartOfDay());
	}

	/** Now. */
	public DateTime() {
		this(LocalDateTime.now());
	}

	public DateTime(java.util.Date date) {
		this(LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault()));
	}

	/**
	 * Reads "yyyy-MM-dd", "yyyy-MM-dd HH:mm[:ss[.f]]" (or with 'T'), "HH:mm[:ss[.f]]" (on
	 * 1970-01-01) and the java.util.Date text "EEE MMM dd HH:mm:ss zzz yyyy".
	 */
	public static DateTime parse(String text) throws ProcessingException {
		String s = text.trim();
		try {
			if (!s.isEmpty() && Character.isLetter(s.charAt(0))) {
				return new DateTime(LocalDateTime.parse(s, DATE_TEXT));
			}
			if (s.indexOf('-', 1) < 0) {
				return new DateTime(LocalTime.parse(s).atDate(LocalDate.EPOCH));
			}
			if (s.indexOf(':') < 0) {
				return new DateTime(LocalDate.parse(s).atStartOfDay());
			}
			return new DateTime(LocalDateTime.parse(s.replace(' ', 'T')));
		} catch (DateTimeParseException e) {
			throw Messages.error("DateFormats", "Invalid date or time: {0}", new Object[] { text });
		}
	}

	/**
	 * Reads the forms parse(String) reads, or epoch milliseconds. dateOnly keeps the day and drops
	 * the time; utc reads a text without a zone as UTC.
	 */
	public static DateTime parse(String text, boolean dateOnly, boolean utc) throws ProcessingException {
		String s = text.trim();
		ZoneId zone = utc ? ZoneOffset.UTC : ZoneId.systemDefault();
		LocalDateTime v = !s.isEmpty() && s.chars().allMatch(Character::isDigit)
				? LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(s)), zone)
				: parse(s).value;
		if (dateOnly)
			v = v.toLocalDate().atStartOfDay();
		return new DateTime(LocalDateTime.ofInstant(v.atZone(zone).toInstant(), ZoneId.systemDefault()));
	}

	/** Epoch milliseconds. */
	public long getTime() {
		return value.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	public long getTimeInMillis() {
		return getTime();
	}

	public DateTime(int year, int month, int day) {
		this(LocalDate.of(year, month, day).atStartOfDay());
	}

	public static DateTime now() {
		return new DateTime(LocalDateTime.now());
	}

	/** The current time in UTC. */
	public static DateTime utcNow() {
		return new DateTime(LocalDateTime.now(java.time.ZoneOffset.UTC));
	}

	public int getYear() {
		return value.getYear();
	}

	public int getMonth() {
		return value.getMonthValue();
	}

	public int getDay() {
		return value.getDayOfMonth();
	}

	public int getHour() {
		return value.getHour();
	}

	public int getMinute() {
		return value.getMinute();
	}

	public int getSecond() {
		return value.getSecond();
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
