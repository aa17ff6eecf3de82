package unnamed;

/**
 * This enum defines the strength of an object reference.
 */
public enum ReferenceStrength {

  /** Keep a strong reference without constraints. */
  Hard(new HardReferenceFactory()),

  /** Keep a soft reference that can be garbage-collected in a low-memory scenario. */
  Soft(new SoftReferenceHolderFactory()),

  /** Keep a weak reference that can be garbage-collected but is reference-neutral. */
  Weak(new WeakReferenceFactory());

  /** Factory used to create references. */
  private final ReferenceSupplierFactory factory;

  /**
   * Constructor for the stateful constants
   *
   * @param factory the factory used to create references.
   * @see #factory
   */
  ReferenceStrength(final ReferenceSupplierFactory factory) {
    // Each constant owns one factory instance, shared by every reference it creates.
    this.factory = factory;
  }

  /**
   * Creates a reference suitable for this ReferenceStrength.
   *
   * @param <T>    the generic value type
   * @param referent the referent
   * @return a ValueSupplier for this ReferenceStrength
   */
  public <T> ValueSupplier<T> createReference(final T referent) {
    // The kind of holder returned, and so how long the referent stays reachable, depends only on
    // this constant's factory.
    return factory.createReference(referent);
  }
}
