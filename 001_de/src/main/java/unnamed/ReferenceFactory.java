package unnamed;

import java.lang.ref.Reference;

/**
 * A factory for creating references.
 *
 * @param <R> the common reference type.
 * @param <V> the type which can be stored into this reference.
 */
public interface ReferenceFactory<R extends Reference<? super V>, V> {

    /**
     * Create a new reference for the specified value.
     *
     * @param value the value.
     * @return a reference for the value.
     */
    R create(V value);

}
