/*
 * Supplies ReferenceStrength.Weak, wrapping each referent in a WeakValue as its ValueSupplier.
 */
package unnamed;

/**
 * The ReferenceFactory for ReferenceStrength.Weak
 */
final class WeakReferenceFactory implements ReferenceSupplierFactory {

  public <T> ValueSupplier<T> createReference(final T referent) {
    return new WeakValue<T>(referent);
  }

}
