/*
 * Immutable text value, written through writeLongString with group codes 2 and 3 and compared by
 * exact class and text.
 */
package unnamed;

public class StringItem implements TypedValue<String> {
    private final String value;

    public StringItem(final String value) {
        this.value = value;
    }

    @Override
    public DataType getType() {
        return DataType.String;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void visitEntity(ChangeListener listener) {

    }

    @Override
    public void visitTable(CountingWriter writer) {
        de.torrino.ac.database.DbObjectBase.writeLongString(writer, 2, 3, value);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StringItem that = (StringItem) o;


        // Compares text content, so two items with equal strings are equal and share the string's
        // hash code.
        if (!value.equals(that.value)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
