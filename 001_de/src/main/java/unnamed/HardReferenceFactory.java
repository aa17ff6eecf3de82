/*
 * Supplies ReferenceStrength.Hard, wrapping each referent in a HardReferenceHolder as its
 * ValueSupplier.
 */
package unnamed;

/**
 * The ReferenceFactory for ReferenceStrength.Hard
 */
final class HardReferenceFactory implements ReferenceSupplierFactory {

  public <T> ValueSupplier<T> createReference(final T referent) {
    return new HardReferenceHolder<T>(referent);
  }

}
