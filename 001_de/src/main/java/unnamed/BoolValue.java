/*
 * Holds one boolean typed as DataType.Boolean, writes it through CountingWriter.addBoolean with
 * the number 291, and compares by value.
 */
package unnamed;

public class BoolValue implements TypedValue<Boolean> {

    public BoolValue(boolean value) {
        this.value = value;
    }

    @Override
    public DataType getType() {
        return DataType.Boolean;
    }

    public Boolean getValue() {
        return value;
    }

    /**
     * The listener is never called.
     */
    @Override
    public void visitEntity(ChangeListener l) {
    }

    @Override
    public void visitTable(CountingWriter out) {
        out.addBoolean(291, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BoolValue boolValue = (BoolValue) o;

        if (value != boolValue.value) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal values give equal hashes, true maps to 1 and false to 0.
        return value ? 1 : 0;
    }

    @Override
    public Object getRawValue() {
        return getValue();
    }

    private final boolean value;
}
