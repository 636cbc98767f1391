/*
 * A Hibernate type named datetimeoffset that stores java.util.Date values as text carrying a time
 * offset. Reads go through get, which takes the column as a string and passes it to
 * fromStringValue. That method tests six regular-expression shapes in a fixed order and has
 * parseSemOffset (no zone text) or parse (offset or zone id) turn the matched groups into a Date
 * with Joda. Writes in set and literals in objectToSQLString both use format, so stored text
 * always has milliseconds and a numeric offset, and for versioning seed and next return the
 * current time as a Timestamp.
 */
package org.utils.core.dao.jpa.customtypes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.HibernateException;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.type.LiteralType;
import org.hibernate.type.MutableType;
import org.hibernate.type.VersionType;
import org.hibernate.util.ComparableComparator;
import org.joda.time.format.DateTimeFormat;

@SuppressWarnings("rawtypes")
public class DatetimeOffsetType extends MutableType implements VersionType, LiteralType {

    /**
     * Finds an offset whose hour has one digit, such as -3:00, and parse inserts a zero to give
     * -03:00. In the replacement $10$2, Java reads $1 and then a literal 0, because the pattern
     * has only two groups.
     */
    private static final Pattern PATTERN_OFFSET_3DIG = Pattern.compile("(.*[-+])(\\d{1}:?(?:\\d{2})?)$");

    private static final String REGEX_DATE = "\\d{4}-\\d{2}-\\d{2}";
    private static final String REGEX_TIME = "\\d{2}:\\d{2}:\\d{2}";
    /**
     * One to three fraction digits are kept in group 1; the patterns below allow more digits after
     * them but outside the group, so .1234567 is cut to .123.
     */
    private static final String REGEX_MILIS = "\\.\\d{1,3}";
    /**
     * This class contains every character REGEX_OFFSET does, so any text matching an offset
     * pattern also matches the corresponding zone-id pattern.
     */
    private static final String REGEX_TIMEZONEID = "[0-9A-z/_+\\-:]+";
    private static final String REGEX_OFFSET = "[0-9+\\-:]+";

    private static final long serialVersionUID = 7554771581609912660L;

    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String TIMESTAMP_FORMAT_MILIS = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * In Joda, ZZ reads and prints an offset with a colon, such as -03:00, and ZZZ reads a zone
     * id.
     */
    private static final String TIMESTAMP_FORMAT_ZONEID = "yyyy-MM-dd HH:mm:ss ZZZ";
    private static final String TIMESTAMP_FORMAT_MILIS_ZONEID = "yyyy-MM-dd HH:mm:ss.SSS ZZZ";
    private static final String TIMESTAMP_FORMAT_OFFSET = "yyyy-MM-dd HH:mm:ss ZZ";
    private static final String TIMESTAMP_FORMAT_MILIS_OFFSET = "yyyy-MM-dd HH:mm:ss.SSS ZZ";

    /**
     * In the zone and offset patterns, group 1 is the date and time and group 2 the zone text; the
     * space between them is optional.
     */
    private static final Pattern PATTERN_FORMAT_ZONEID = Pattern.compile("(" + REGEX_DATE + "\\s" + REGEX_TIME + ")\\s?(" + REGEX_TIMEZONEID + ")$");
    private static final Pattern PATTERN_FORMAT_MILIS_ZONEID = Pattern.compile("(" + REGEX_DATE + "\\s" + REGEX_TIME + REGEX_MILIS + ")\\d*\\s?(" + REGEX_TIMEZONEID + ")$");
    private static final Pattern PATTERN_FORMAT_OFFSET = Pattern.compile("(" + REGEX_DATE + "\\s" + REGEX_TIME + ")\\s?(" + REGEX_OFFSET + ")$");
    private static final Pattern PATTERN_FORMAT_MILIS_OFFSET = Pattern.compile("(" + REGEX_DATE + "\\s" + REGEX_TIME + REGEX_MILIS + ")\\d*\\s?(" + REGEX_OFFSET + ")$");
    private static final Pattern PATTERN_FORMAT = Pattern.compile("(" + REGEX_DATE + "\\s" + REGEX_TIME + ")$");
    private static final Pattern PATTERN_FORMAT_MILIS = Pattern.compile("(" + REGEX_DATE + "\\s" + REGEX_TIME + REGEX_MILIS + ")\\d*$");

    public Object get(ResultSet rs, String name) throws SQLException {
        try {
            // Read as a string rather than a timestamp so the offset text reaches the parser; SQL
            // NULL maps to null.
            String value = rs.getString(name);
            if (value == null) {
                return null;
            }
            return fromStringValue(value);
        } catch (HibernateException ex) {
            throw new HibernateException(String.format("Nao foi possivel converter %s para java.util.Date", name), ex);
        }
    }

    public void set(PreparedStatement st, Object value, int index) throws SQLException {
        Timestamp ts;

        // Only milliseconds survive: format prints from getTime, so a Timestamp's nanos below one
        // millisecond are dropped.
        if (value instanceof Timestamp) {
            ts = (Timestamp) value;
        } else {
            ts = new Timestamp(((Date) value).getTime());
        }

        // Written as text with its numeric offset, e.g. '2026-12-17 10:00:00.123 -03:00', so a
        // datetimeoffset column keeps the instant and not a local time read as UTC.
        st.setString(index, format(ts));
    }

    public int sqlType() {
        return Types.TIMESTAMP;
    }


    public String toString(Object val) {
        if (val instanceof Date) {
            Date date = (Date) val;
            return format(date);
        } else {
            return null;
        }
    }

    public Object fromStringValue(String strValue) {
        Object value;
        try {
            // Order matters: offsets are tried before zone ids because the zone-id class covers
            // every offset character, and the form without milliseconds is tried before the form
            // with them. Text with no zone is read in Joda's default zone.
            if (strValue.matches(PATTERN_FORMAT.pattern())) {
                value = parseSemOffset(strValue, PATTERN_FORMAT, TIMESTAMP_FORMAT);
            } else if (strValue.matches(PATTERN_FORMAT_MILIS.pattern())) {
                value = parseSemOffset(strValue, PATTERN_FORMAT_MILIS, TIMESTAMP_FORMAT_MILIS);
            } else if (strValue.matches(PATTERN_FORMAT_OFFSET.pattern())) {
                value = parse(strValue, PATTERN_FORMAT_OFFSET, TIMESTAMP_FORMAT_OFFSET);
            } else if (strValue.matches(PATTERN_FORMAT_MILIS_OFFSET.pattern())) {
                value = parse(strValue, PATTERN_FORMAT_MILIS_OFFSET, TIMESTAMP_FORMAT_MILIS_OFFSET);
            } else if (strValue.matches(PATTERN_FORMAT_ZONEID.pattern())) {
                value = parse(strValue, PATTERN_FORMAT_ZONEID, TIMESTAMP_FORMAT_ZONEID);
            } else if (strValue.matches(PATTERN_FORMAT_MILIS_ZONEID.pattern())) {
                value = parse(strValue, PATTERN_FORMAT_MILIS_ZONEID, TIMESTAMP_FORMAT_MILIS_ZONEID);
            } else {
                // Thrown outside the catch below, so it reaches the caller unwrapped.
                throw new HibernateException(String.format("[%s] formato invalido", strValue));
            }
            return value;
        } catch (UnsupportedOperationException | IllegalArgumentException e) {
            throw new HibernateException(e);
        }
    }

    private String format(Date date) {
        // Printed in Joda's default zone with milliseconds and numeric offset, which a
        // datetimeoffset column accepts. This is the same shape PATTERN_FORMAT_MILIS_OFFSET reads back.
        return DateTimeFormat
                .forPattern(TIMESTAMP_FORMAT_MILIS_OFFSET)
                .print(date.getTime());
    }

    private Object parseSemOffset(String strValue, Pattern pattern, String format) {
        Matcher matcher = pattern.matcher(strValue);
        // Only group 1 is kept, so fraction digits past the third are gone before Joda parses.
        String dateToParse = matcher.replaceFirst("$1");
        return DateTimeFormat
                    .forPattern(format)
                    .parseDateTime(dateToParse)
                    .toDate();
    }

    private Object parse(String strValue, Pattern pattern, String format) {
        Matcher matcher;
        Object value;
        String dateToParse;
        matcher = PATTERN_OFFSET_3DIG.matcher(strValue);
        if (matcher.matches()) {
            strValue = matcher.replaceFirst("$10$2");
        }
        matcher = pattern.matcher(strValue);
        // Rebuilds the text as date, one space, zone, so input written with no space parses with
        // the same format.
        dateToParse = matcher.replaceFirst("$1 $2");
        try {
            value = DateTimeFormat
                    .forPattern(format)
                    .parseDateTime(dateToParse)
                    .toDate();
        } catch (IllegalArgumentException e) {
            // A literal America/Sao_Paulo is replaced by -03:00 and the text is reparsed with the
            // milliseconds-and-offset format. Only text with milliseconds can pass here; otherwise
            // this IllegalArgumentException reaches fromStringValue, which wraps it.
            dateToParse = dateToParse.replace("America/Sao_Paulo", "-03:00");
            value = DateTimeFormat
                    .forPattern(TIMESTAMP_FORMAT_MILIS_OFFSET)
                    .parseDateTime(dateToParse)
                    .toDate();
        }
        return value;
    }

    public Class<?> getReturnedClass() {
        return Date.class;
    }

    public String getName() {
        return "datetimeoffset";
    }

    public String objectToSQLString(Object value, Dialect dialect) {
        // Anything that is not a Date, null included, becomes the SQL keyword NULL with spaces
        // around it.
        if (value instanceof Date) {
            return ('\'' + format((Date) value) + '\'');
        }
        return " NULL ";
    }

    public Object deepCopyNotNull(Object value) {
        // Timestamp(long) keeps only milliseconds, so setNanos restores the sub-millisecond part;
        // other Dates are copied by their millisecond value.
        if (value instanceof Timestamp) {
            Timestamp orig = (Timestamp) value;
            Timestamp ts = new Timestamp(orig.getTime());
            ts.setNanos(orig.getNanos());
            return ts;
        }

        Date orig = (Date) value;
        return new Date(orig.getTime());
    }

    public Object next(Object current, SessionImplementor session) {
        // The previous version is ignored; each new version is the clock time at the moment of the
        // call.
        return seed(session);
    }

    public Object seed(SessionImplementor session) {
        return new Timestamp(System.currentTimeMillis());
    }

    public Comparator<?> getComparator() {
        return ComparableComparator.INSTANCE;
    }

}
