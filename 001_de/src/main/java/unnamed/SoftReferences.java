package unnamed;

import java.lang.ref.SoftReference;

/**
 * Utility methods for creating soft references.
 */
public final class SoftReferences {

    /**
     * Create a new factory for soft references.
     *
     * @param <V> the type of value which will be referenced by the soft reference.
     * @return a new factory instance.
     */
    public static <V> ReferenceFactory<SoftReference<V>, V> createSoftFactory() {
        // Each call returns a new factory instance, as documented.
        return new SoftReferenceFactory<V>();
    }

}
