/*
 * Pairs a name with a typed value. Writing emits the name under code 2, followed by the value's
 * own groups, and entity visits go straight to the value.
 */
package unnamed;

public class NamedItem implements ObjectVisitor {
    private final String name;
    /**
     * Must be non-null, because both visit methods call it directly.
     */
    private final TypedValue<?> item;

    public NamedItem(final String name, final TypedValue<?> item) {
        this.name = name;
        this.item = item;
    }

    public String getName() {
        return name;
    }

    public TypedValue<?> getItem() {
        return item;
    }

    @Override
    public void visitEntity(ChangeListener listener) {
        item.visitEntity(listener);
    }


    @Override
    public void visitTable(CountingWriter writer) {
        writer.addString(2, name);
        item.visitTable(writer);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
