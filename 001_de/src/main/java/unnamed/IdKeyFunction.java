package unnamed;

/**
 * Keys an index entry by its index field.
 */
final class IdKeyFunction implements Converter<Integer, IndexEntry> {

    @Override
    public Integer apply(IndexEntry input) {
        return input.index;
    }
}
