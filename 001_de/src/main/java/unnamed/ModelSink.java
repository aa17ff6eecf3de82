/*
 * Declares a callback that receives a Point2 to visit.
 */
package unnamed;

public interface ModelSink {
    void visit(Point2 canvas);
}
