package unnamed;

/**
 * Class responsible for simple copies
 *
 */
final class ObjectCopier implements Converter<Group, Group> {

    /**
     * Null maps to null. Any other group yields a new Group built from it.
     */
    @Override
    public Group apply(Group from) {
        return from == null ? null : new Group(from);
    }
}
