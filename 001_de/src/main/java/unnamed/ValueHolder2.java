package unnamed;

/**
 * Returns the value it was built with on every call.
 */
class ValueHolder2<T> implements ValueSupplier<T> {
    private final T value;

    public ValueHolder2(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
