/*
 * Converter that keys a schema index entry by its index field.
 */
package unnamed;

final class IdKeyFunction implements Converter<Integer, SchemaIndex.IndexEntry> {

    @Override
    public Integer apply(SchemaIndex.IndexEntry input) {
        return input.index;
    }
}
