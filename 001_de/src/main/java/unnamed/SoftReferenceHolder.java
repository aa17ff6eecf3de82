package unnamed;

import java.lang.ref.SoftReference;

/**
 * Soft reference which serves as a {@link ValueSupplier}.
 */
class SoftReferenceHolder<T> extends SoftReference<T> implements ValueSupplier<T> {

  /**
   * Constructor to create a reference.
   *
   * @param referent the referent
   */
  SoftReferenceHolder(final T referent) {
    // SoftReference.get() returns null once the collector has cleared the referent.
    super(referent);
  }
}
