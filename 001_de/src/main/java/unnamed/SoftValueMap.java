package unnamed;

/**
 * A map implementation using soft references for values.
 */
public class SoftValueMap<K, V> extends SoftReferenceMap<K, V> {

    /**
     * Create a new map instance.
     */
    public SoftValueMap() {
        // The explicit type argument ties the factory to the value type V.
        super(SoftReferences.<V>createSoftFactory());
    }
}
