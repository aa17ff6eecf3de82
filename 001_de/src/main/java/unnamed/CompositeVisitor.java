package unnamed;

/**
 * Chains two sinks. Removal compares by identity, not by equals.
 */
public class CompositeVisitor implements ModelSink {
    private final ModelSink first;
    private final ModelSink second;

    private CompositeVisitor(ModelSink first, ModelSink second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Only a null v1 is dropped; v2 is stored as given. Visiting goes in registration order, old
     * before new.
     */
    public static ModelSink combine(ModelSink v1, ModelSink v2) {
        if (v1 == null) {
            return v2;
        }
        return new CompositeVisitor(v1, v2);
    }

    public static ModelSink remove(ModelSink nowVisitor, ModelSink removeVisitor) {
        // Removing the sink itself, or removing from nothing, leaves no sink at all.
        if (removeVisitor == nowVisitor || nowVisitor == null) {
            // all have been removed
            return null;
        }
        if (nowVisitor instanceof CompositeVisitor) {
            // one can be replaced
            return ((CompositeVisitor) nowVisitor).without(removeVisitor);
        }
        // not composite and not the removed one: keep it
        return nowVisitor;
    }

    /**
     * Removes the visitor returning the leftover, if any
     *
     * @param visitor visitor to remove
     * @return leftover
     */
    private ModelSink without(ModelSink visitor) {
        if (visitor == first) {
            // removing first leaves second
            return second;
        }
        if (visitor == second) {
            // removing second leaves first
            return first;
        }
        // If neither child matches directly, the visitor is removed from both nested sides.
        ModelSink v1 = first instanceof CompositeVisitor ? ((CompositeVisitor) first).without(visitor) : first;
        ModelSink v2 = second instanceof CompositeVisitor ? ((CompositeVisitor) second).without(visitor) : second;
        //noinspection ObjectEquality
        return first == v1 && second == v2 ? this : new CompositeVisitor(v1, v2);
    }

    /**
     * A null visitor means there is nothing to notify.
     */
    public static void dispatch(ModelSink visitor, Point2 point) {
        if (visitor != null) {
            visitor.visit(point);
        }
    }

    @Override
    public void visit(Point2 canvas) {
        first.visit(canvas);
        second.visit(canvas);
    }
}
