/*
 * Joins group value callbacks and object visiting in one handler type.
 */
package unnamed;

public interface DxfHandler extends GroupHandler, ObjectVisitor {
}
