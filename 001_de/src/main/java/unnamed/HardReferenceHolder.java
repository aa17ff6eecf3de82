/*
 * Holds one value by a strong reference and returns it from every get.
 */
package unnamed;

class HardReferenceHolder<T> implements ValueSupplier<T> {
    private final T value;

    public HardReferenceHolder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
