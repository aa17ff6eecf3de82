/*
 * Result of one parse attempt: an optional typed value plus a skip flag that only skipped sets.
 */
package unnamed;

public class ParseResult<S> {
    // shared empty result
    private static final ParseResult<Object> EMPTY = new ParseResult<>(null, false);

    private final TypedValue<S> item;
    private final boolean found;

    // hidden constructor
    private ParseResult(final TypedValue<S> item, final boolean found) {
        this.item = item;
        this.found = found;
    }

    public boolean isPresent() {
        // Presence depends only on the item, so of(null) gives a result that is not present.
        return item != null;
    }

    public boolean isSkip() {
        return found;
    }

    public TypedValue<S> getItem() {
        return item;
    }

    public static <U> ParseResult<U> empty() {
        // EMPTY holds no item, so one shared instance serves every type parameter.
        return (ParseResult<U>) EMPTY;
    }

    public static <U> ParseResult<U> of(final TypedValue<U> item) {
        return new ParseResult<>(item, false);
    } // of method

    public static <U> ParseResult<U> skipped(final TypedValue<U> item) {
        return new ParseResult<>(item, true);
    }
}
