package unnamed;

/**
 * resolves entity cross-references by their array index
 */
public interface EntityLookup {
    SatEntity entityAt(int index);

    /**
     * target may be called at once, or later once the entity at index is read.
     */
    void bindEntity(int index, ReferenceListener target);
}
