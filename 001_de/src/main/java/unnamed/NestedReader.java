/*
 * A DXF handler on a reader stack that is told when its child reader is popped.
 */
package unnamed;

public interface NestedReader extends DxfHandler {
    void onChildPopped(ReadContext cx, NestedReader sub);
}
