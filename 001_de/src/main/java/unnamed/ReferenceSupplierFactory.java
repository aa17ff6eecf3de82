package unnamed;

/**
 * Package-private auxiliary interface to create different references.
 */
interface ReferenceSupplierFactory {
  /**
   * Creates a ValueSupplier suitable for the ReferenceStrength of this factory.
   *
   * @param <T>    the generic value type
   * @param referent the referent
   * @return a ValueSupplier for the suitable ReferenceStrength
   */
  <T> ValueSupplier<T> createReference(T referent);
}
