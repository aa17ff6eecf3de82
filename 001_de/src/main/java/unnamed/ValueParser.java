package unnamed;

import java.util.Map;

/**
 * Parses one typed value out of the groups of a data record.
 */
public interface ValueParser<T> {
    /**
     * Tries to parse a group of the data record.
     *
     * @param group  DXF group element
     * @param parsedValues all values already parsed from the data record.
     * @return ParseResult wrapping the parsed value, or an empty result if the group did not yield a value
     */
    ParseResult<T> parse(final GroupValue group, final Map<String, Object> parsedValues);

    /**
     * Provides a default value, e.g. at the end of the DXF data record.
     *
     * @param parsedValues the values read so far from the record
     * @return the default value, or null if no value was defined by this handler
     */
    TypedValue<T> defaultValue(Map<String, Object> parsedValues);
}
