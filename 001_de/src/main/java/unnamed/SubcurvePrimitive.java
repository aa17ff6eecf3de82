/*
 * Base class of the subcurve primitives. read and write first call a body hook that subclasses
 * override, then handle the shared parameter interval. readSubcurve picks a subclass by the type
 * name found in the stream. Only ellipse and straight are in the factory table, and draw does
 * nothing unless a subclass overrides it.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public abstract class SubcurvePrimitive implements Subcurve {

    /**
     * Keyed by the type name read from the stream; the static block fills it once, when the class
     * loads.
     */
    private static final Map<String, Supplier<? extends SubcurvePrimitive>> FACTORIES = new HashMap<>();
    static {
        FACTORIES.put("ellipse", EllipsePrimitive.FACTORY);
        FACTORIES.put("straight", StraightSubcurve.FACTORY);
    }

    /**
     * Starts unbounded, so getAttributes returns a range even before read has run.
     */
    private ParameterRange attributes = new IntervalRange(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);

    public SubcurvePrimitive() {
        super();
    }

    /**
     * The body is read first, then the interval from VERSION_1_6_B on. Older files get an
     * unbounded range.
     */
    @Override
    public void read(final ObjectReader h) throws SatException {
        readBody(h);
        if (h.getVersion() >= VERSION_1_6_B) {
            attributes = new IntervalRange(h);
        } else {
            attributes = new IntervalRange(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        }
    }

    @Override
    public void write(final SatWriter pl1) {
        writeBody(pl1);
        // Uses the same version gate as read, so files older than VERSION_1_6_B get no interval
        // written.
        if (pl1.getVersion() >= VERSION_1_6_B) {
            IntervalRange.writeBounds(pl1, attributes);
        }
    }

    public void readBody(final ObjectReader h) throws SatException {
        // Do nothing.
    }

    public void writeBody(final SatWriter pl1) {
        // Do nothing.
    }

    public ParameterRange getAttributes() {
        return attributes;
    }

    @Override
    public void draw(final Loop coedge, final DelegatingCurve edge, final Coedge wireNode, final PointSequence ps, final NumericTolerance tc) {
        // Do nothing.
    }

    public static SubcurvePrimitive readSubcurve(final ObjectReader h) throws SatException {
        final String typeName = h.readNullableString();
        final Supplier<? extends SubcurvePrimitive> factory = FACTORIES.get(typeName);
        // A name with no registered factory, a null name included, fails the read instead of
        // falling back to a default.
        if (factory == null) {
            throw new SatException(String.format("Unknown type of subcurve primitive: %s!", typeName));
        }
        final SubcurvePrimitive sc = factory.get();
        sc.read(h);
        return sc;
    }
}
