/*
 * Declares visits for one entity operation and one table operation.
 */
package unnamed;

public interface ObjectVisitor {

    public void visitEntity(ChangeListener operation);
    public void visitTable(CountingWriter operation);
}
