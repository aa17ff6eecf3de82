/*
 * Value parser base whose default value is always null.
 */
package unnamed;

import java.util.Map;

public abstract class AbstractSchemaType<T> implements ValueParser<T> {
    @Override
    public TypedValue<T> defaultValue(Map<String, Object> parsedValues) {
        return null;
    }
}
