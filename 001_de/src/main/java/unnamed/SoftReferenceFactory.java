package unnamed;

import java.lang.ref.SoftReference;

/**
 * A factory for creating soft references.
 */
final class SoftReferenceFactory<V> implements ReferenceFactory<SoftReference<V>, V> {

    /**
     * {@inheritDoc}
     */
    public SoftReference<V> create(V value) {
        return new SoftReference<V>(value);
    }
}
