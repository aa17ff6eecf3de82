/*
 * Supplies ReferenceStrength.Soft, wrapping each referent in a SoftReferenceHolder, which extends
 * java.lang.ref.SoftReference.
 */
package unnamed;

/**
 * The ReferenceFactory for ReferenceStrength.Soft
 */
final class SoftReferenceHolderFactory implements ReferenceSupplierFactory {

  public <T> ValueSupplier<T> createReference(final T referent) {
    return new SoftReferenceHolder<T>(referent);
  }

}
