/*
 * Keeps the hatch pattern settings and the per-boundary overrides of a hatch context, and moves
 * them between an AcHatch, DXF group codes and a property list. Reading goes through the setGroup
 * overloads. They handle the counts, pattern angles, scaling and direction themselves and forward
 * the remaining groups to the most recently started pattern line or boundary override, so the
 * order of groups in the stream decides where each value lands. finishRead and prepareWrite then
 * visit all pattern lines and overrides, and write emits them in the order a reader consumes them.
 * Each boundary is stored either as a NoOverride holding only flags or as an override wrapping a
 * full boundary path.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHatch;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.CoordHelper;
import de.torrino.ac.db.ObjectPropertyInfo;
import de.torrino.ac.db.PropertyInfo;
import de.torrino.ac.db.PropertyInfoProvider;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IVector3D;
import de.torrino.util.EnumBitMask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A class to hold <em>hatch</em>- and <em>scale</em>-objects.
 */
public abstract class HatchScaleData<T extends HatchScaleData<T>> extends HatchObjectContextData<T> {

    /**
     * Resource keys for the labels and values shown by collectProperties; all share one prefix so
     * they resolve from the same bundle.
     */
    static final String I18N_PREFIX = "ContextData:HatchScaleData:";
    static final String I18N_TAG_HATCH_DIRECTION = I18N_PREFIX + "hatchDirection";
    static final String I18N_TAG_BOUNDARY_OVERRIDE = I18N_PREFIX + "boundaryOverride";
    static final String I18N_TAG_VALUE_NO_BOUNDARY_OVERRIDE = I18N_PREFIX + "valNoBoundaryOverride";
    static final String I18N_TAG_VALUE_MULTI_BOUNDARY_OVERRIDE = I18N_PREFIX + "valMultiBoundaryOverride";
    static final String I18N_TAG_VALUE_POLY_BOUNDARY_OVERRIDE = I18N_PREFIX + "valPolyBoundaryOverride";

    static {
        // Registers the bundle at class load, before any I18n.getString call in the nested
        // override classes can look up these keys.
        I18n.addAppResourceBase("de.torrino.ac.db.context.AcContextResourceBundle");
    }


    /** The pattern line data of the hatch pattern. */
    @NotNull
    private List<AcHatch.PatternLineData> patternLineData;

    /** The scaling of the hatch pattern. */
    private double hatchPatternScaling;

    /** The direction vector of the pattern. Its length is not relevant. */
    @NotNull
    private IVector3D hatchPatternDirection;

    /** The overrides of the hatch's boundary paths. */
    @NotNull
    private List<BoundaryPathOverride> boundaryPathsOverrides;


    /**
     * Default constructor; creates an empty context with some default data fields
     */
    public HatchScaleData() {
        super();
        patternLineData = new LinkedList<>();
        hatchPatternScaling = 1.;
        hatchPatternDirection = IVector3D.X_AXIS;
        boundaryPathsOverrides = new LinkedList<>();
    }

    /**
     * Constructs a new context from a hatch object
     *
     * @param hatch the hatch object to read
     */
    public HatchScaleData(@NotNull final AcHatch hatch) {
        // Each pattern line is passed through the PatternLineData constructor that takes a
        // PatternLineData, so this context holds its own list rather than the hatch's.
        patternLineData = Types.map(hatch.getPatternLineData(), AcHatch.PatternLineData::new);
        hatchPatternScaling = hatch.getHatchPatternScaling();
        final Angle hatchPatternAngle = hatch.getHatchPatternAngle();
        // Turns the hatch's angle into a direction vector: the unit vector (cos a, sin a, 0) is
        // mapped through the hatch's arbitrary-axis transform. With an identity transform and a =
        // 30°, the result is about (0.866, 0.5, 0).
        hatchPatternDirection = hatch.getArbitraryAxisTransformationOrUnity()
            .multVector(hatchPatternAngle.cos(), hatchPatternAngle.sin(), 0.0);
        final CloneContext cloneContext = hatch.getDrawing().getFlatCloneContext();
        // Boundary paths are cloned with the drawing's flat clone context, so the copied paths
        // belong to this context.
        boundaryPathsOverrides = Types.map(hatch.getBoundaryPaths(), path -> createOverride(path, cloneContext));
    }

    /**
     * Copy constructor
     *
     * @param data   the instance to copy
     * @param context a clone context to handle shared content
     */
    HatchScaleData(@NotNull final HatchScaleData<T> data, @NotNull final CloneContext context) {
        // Pattern lines and overrides get new instances, while the direction vector and the
        // scaling value are taken over as they are.
        super();
        patternLineData = Types.map(data.patternLineData, AcHatch.PatternLineData::new);
        hatchPatternScaling = data.hatchPatternScaling;
        hatchPatternDirection = data.hatchPatternDirection;
        boundaryPathsOverrides = Types.map(data.boundaryPathsOverrides, override -> override.getDeepClone(context));
    }


    /**
     * Only multi-edge paths are kept as real overrides, as deep clones. Every other path type,
     * polyline paths included, becomes a NoOverride that keeps just the path's boundary flags.
     */
    @NotNull
    private static BoundaryPathOverride createOverride(@NotNull final AcHatch.BoundaryPath path, @NotNull final CloneContext cloneContext) {
        final EnumBitMask<AcHatch.BoundaryTypeFlags> boundaryTypeFlags = path.getBoundaryTypeFlags();
        return path instanceof AcHatch.MultiEdgeBoundaryPath ?
            new MultiEdgeBoundaryPathOverride(((AcHatch.MultiEdgeBoundaryPath) path).getDeepClone(cloneContext)) :
            new NoOverride(boundaryTypeFlags);
    }

    /**
     * Short-valued groups: 78 starts the pattern line list, 79 goes to the current pattern line,
     * 290 can cancel the current boundary's override, and any other code goes to the current
     * boundary override.
     */
    @Override
    public boolean setGroup(final short groupCode, final short shortValue, @NotNull final DxfReadState state) {
        switch ((int) groupCode) {
        case 78:
            // Group 78 carries the pattern line count, used only as the initial capacity. A
            // negative count is clamped to 0, and the list is then filled by the 53 groups that
            // follow.
            patternLineData = new ArrayList<>(Math.max(0, shortValue));
            return true;
        case 79:
            // Returns false if no 53 group has created a pattern line yet, so the group is
            // reported as not handled.
            AcHatch.PatternLineData patternLine = getActivePatternLineData();
            return patternLine != null && patternLine.setGroup(groupCode, shortValue, state);
        case 290:
            // A nonzero 290 follows the 90 group of the boundary it refers to, and the override
            // that 90 created is replaced by a NoOverride with the same flags. At least one
            // boundary must have been read already; with an empty list the index is -1 and set
            // throws.
            if (shortValue != 0) {   // the last boundary path is not overridden
                final int idx = boundaryPathsOverrides.size() - 1;
                boundaryPathsOverrides.set(idx, new NoOverride(boundaryPathsOverrides.get(idx).getBoundaryFlags()));
            }
            return true;
        default:
            // Groups not listed above go to the current boundary override. When no boundary exists
            // yet the result is false.
            final BoundaryPathOverride boundaryPath = getActiveBoundaryPath();
            return boundaryPath != null && boundaryPath.setGroup(groupCode, shortValue, state);
        }
    }

    /**
     * Double-valued groups: 53 starts a new pattern line, 10/20/30 are direction components, 40 is
     * the scaling, and the listed pattern codes go to the current pattern line.
     */
    @Override
    public boolean setGroup(final short groupCode, final double doubleValue, @NotNull final DxfReadState state) {
        switch ((int) groupCode) {
        case 53:
            // Each 53 group opens a new pattern line with its angle read in degrees. The 43–49
            // groups that follow are then applied to this line, because it is the last one in the
            // list.
            patternLineData.add(new AcHatch.PatternLineData(Angle.degrees(doubleValue)));
            return true;
        case 10:
        case 20:
        case 30:
            // Replaces one coordinate of the direction per group. Code 10 sets x, 20 sets y and 30
            // sets z, so all three groups are needed to replace the whole vector.
            hatchPatternDirection = CoordHelper.set(hatchPatternDirection, groupCode, doubleValue);
            return true;
        case 40:
            hatchPatternScaling = doubleValue;
            return true;
        case 43:
        case 44:
        case 45:
        case 46:
        case 49:
            AcHatch.PatternLineData patternLine = getActivePatternLineData();
            return patternLine != null && patternLine.setGroup(groupCode, doubleValue, state);
        default:
            final BoundaryPathOverride boundaryPath = getActiveBoundaryPath();
            return boundaryPath != null && boundaryPath.setGroup(groupCode, doubleValue, state);
        }
    }

    /**
     * Int-valued group 90 has two meanings. The first occurrence in a read state is the boundary
     * count, and each later one opens a new boundary with those flags.
     */
    @Override
    public boolean setGroup(final short groupCode, final int intValue, @NotNull final DxfReadState state) {
        switch ((int) groupCode) {
        case 90:
            // The temporary flag in the read state tells the count apart from per-boundary flags.
            // The count's value is ignored, and the list is cleared so that boundaries from the
            // default constructor are dropped.
            if (state.getTemporaryData("NumBoundariesRead") == null) {
                boundaryPathsOverrides = new ArrayList<>();
                state.setTemporaryData("NumBoundariesRead", Boolean.TRUE);
            }
            else {
                // The Polyline flag picks the override type. For example, flags with Polyline set
                // produce a PolylineBoundaryOverride, and any other flags produce a
                // MultiEdgeBoundaryPathOverride with an empty path that later groups fill in.
                final EnumBitMask<AcHatch.BoundaryTypeFlags> boundaryFlags = AcHatch.BoundaryTypeFlags.fromInternal(intValue);
                if (boundaryFlags.isSet(AcHatch.BoundaryTypeFlags.Polyline)) {
                    boundaryPathsOverrides.add(new PolylineBoundaryOverride(new AcHatch.PolylineBoundaryPath(boundaryFlags)));
                }
                else {
                    boundaryPathsOverrides.add(new MultiEdgeBoundaryPathOverride(new AcHatch.MultiEdgeBoundaryPath(boundaryFlags)));
                }
            }
            return true;
        default:
            final BoundaryPathOverride boundaryPath = getActiveBoundaryPath();
            return boundaryPath != null && boundaryPath.setGroup(groupCode, intValue, state);
        }
    }

    /**
     * Long values are always meant for the current boundary path. Nothing at this level reads
     * them.
     */
    @Override
    public boolean setGroup(final short groupCode, final long longValue, @NotNull final DxfReadState state) {
        final BoundaryPathOverride boundaryPath = getActiveBoundaryPath();
        return boundaryPath != null && boundaryPath.setGroup(groupCode, longValue, state);
    }

    @Override
    public boolean setGroup(final short groupCode, @NotNull final String stringValue, @NotNull final DxfReadState state) {
        final BoundaryPathOverride boundaryPath = getActiveBoundaryPath();
        return boundaryPath != null && boundaryPath.setGroup(groupCode, stringValue, state);
    }

    @Override
    public boolean setGroup(final short groupCode, @NotNull final byte[] bytes, @NotNull final DxfReadState state) {
        final BoundaryPathOverride boundaryPath = getActiveBoundaryPath();
        return boundaryPath != null && boundaryPath.setGroup(groupCode, bytes, state);
    }

    /**
     * Finishes every pattern line and every non-null override, ignoring their results, and always
     * reports success.
     */
    @Override
    public boolean finishRead(@NotNull final DxfReadState state) {
        patternLineData.forEach(patternLine -> patternLine.finishRead(state));
        boundaryPathsOverrides.forEach(boundaryPath -> {
            if (boundaryPath != null) {
                boundaryPath.finishRead(state);
            }
        });
        return true;
    }

    /**
     * Lets every pattern line and every non-null override prepare itself before write is called.
     */
    @Override
    public void prepareWrite(@NotNull final WritePreparator preparator) {
        patternLineData.forEach(patternLine -> patternLine.prepareWrite(preparator));
        boundaryPathsOverrides.forEach(boundaryPath -> {
            if (boundaryPath != null) {
                boundaryPath.prepareWrite(preparator);
            }
        });
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
        super.write(writer);
        // The count is written before the lines, just as the reader expects group 78 before the 53
        // groups.
        writer.writeInt16(78, patternLineData.size());
        for (final AcHatch.PatternLineData patternLine : patternLineData) {
            patternLine.write(writer);
        }
        writer.writeFloat(40, hatchPatternScaling);
        writer.write(10, hatchPatternDirection);
        // Group 90 with the number of overrides comes first. Each override then writes its own 90
        // flags group, which the reader treats as a new boundary because the count has already
        // been seen.
        writer.writeInt32(90, boundaryPathsOverrides.size());
        for (final BoundaryPathOverride boundaryPath : boundaryPathsOverrides) {
            boundaryPath.write(writer);
        }
    }

    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> consumer) {
        // Pattern scale first, then one entry group per pattern line, then the direction as an
        // x/y/z triple, then each boundary override in list order.
        consumer.accept(ObjectPropertyInfo.get("infHATCHpatternScale", hatchPatternScaling, 41));
        patternLineData.forEach(patternLine -> patternLine.collectProperties(consumer));
        consumer.accept(ObjectPropertyInfo.get(I18N_TAG_HATCH_DIRECTION, hatchPatternDirection, 10, 20, 30));
        for (final BoundaryPathOverride boundaryPath : boundaryPathsOverrides) {
            boundaryPath.collectProperties(consumer);
        }
    }


    /**
     * Returns the last pattern line, the one later pattern groups apply to, or null when none has
     * been started.
     */
    @Nullable
    private AcHatch.PatternLineData getActivePatternLineData() {
        if (!patternLineData.isEmpty()) {
            return patternLineData.get(patternLineData.size() - 1);
        }
        return null;
    }

    /**
     * Returns the last boundary override, the one unclaimed groups are forwarded to, or null when
     * none has been read.
     */
    @Nullable
    private BoundaryPathOverride getActiveBoundaryPath() {
        if (!boundaryPathsOverrides.isEmpty()) {
            return boundaryPathsOverrides.get(boundaryPathsOverrides.size() - 1);
        }
        return null;
    }

    /**
     * Returns the internal list itself, so changes made by callers show up in what write emits.
     */
    @NotNull
    public List<AcHatch.PatternLineData> getPatternLineData() {
        return patternLineData;
    }

    public void addPatternLineData(@NotNull final AcHatch.PatternLineData patternLine) {
        patternLineData.add(patternLine);
    }

    public double getHatchPatternScaling() {
        return hatchPatternScaling;
    }

    public void setHatchPatternScaling(final double hatchPatternScaling) {
        this.hatchPatternScaling = hatchPatternScaling;
    }

    @NotNull
    public IVector3D getHatchPatternDirection() {
        return hatchPatternDirection;
    }

    public void setHatchPatternDirection(@NotNull final IVector3D hatchPatternDirection) {
        this.hatchPatternDirection = hatchPatternDirection;
    }

    /**
     * Derives the angle from the direction's x and y with atan2; the z component and the length
     * are ignored. For example, (0, 2, 0) gives 90°, and a zero vector gives 0° instead of an
     * undefined result.
     */
    @NotNull
    public Angle getHatchPatternAngle() {
        return hatchPatternDirection.isZero() ? Angle.ZERO_DEGREES : Angle.atan2(hatchPatternDirection.getY(), hatchPatternDirection.getX());
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    @NotNull
    public List<BoundaryPathOverride> getBoundaryPathOverrides() {
        return boundaryPathsOverrides;
    }

    public void addBoundaryPathOverride(@NotNull final BoundaryPathOverride boundaryPath) {
        boundaryPathsOverrides.add(boundaryPath);
    }


    /**
     * One entry per hatch boundary. It either leaves the hatch's own boundary in effect or
     * replaces it with a stored path, and it handles its own DXF reading and writing and property
     * listing.
     */
    public interface BoundaryPathOverride extends DxfIOInterface, PropertyInfoProvider {
        /**
         * Returns the override object, if an override should be present
         *
         * @return the override or {@code null}
         */
        @Nullable  // null means: no override
        AcHatch.BoundaryPath getOverride();

        /**
         * The boundary type flags written as group 90. They must be available even when no path is
         * stored.
         */
        @NotNull
        EnumBitMask<AcHatch.BoundaryTypeFlags> getBoundaryFlags();

        /**
         * Returns a copy made for a new owner. Implementations that hold a path clone it through
         * the given context.
         */
        @NotNull
        BoundaryPathOverride getDeepClone(@NotNull CloneContext ctx);

        /**
         * Returns the effective boundary path.
         * This is the given boundary path if there is no override or the override is broken,
         * otherwise the override.
         *
         * @param boundaryPath the boundary path which we are overriding
         *
         * @return the effective boundary path.
         */
        @NotNull
        AcHatch.BoundaryPath getEffectiveBoundary(@NotNull AcHatch.BoundaryPath boundaryPath);

        /**
         * Checks if this object looks erroneous. This is true for polyline boundary paths with less than 3 or 2 vertices
         * (depending on whether they are closed or not), and for multi-edge boundary paths without edges.
         *
         * @return {@code true} for broken boundary path overrides
         */
        boolean isBroken();
    }


    /**
     * Marks a boundary as not overridden. It holds only the flags, rejects all groups while
     * reading, and writes just the flags followed by a true 290 group.
     */
    public static class NoOverride implements BoundaryPathOverride {
        @NotNull
        private final EnumBitMask<AcHatch.BoundaryTypeFlags> boundaryFlags;

        public NoOverride(@NotNull final EnumBitMask<AcHatch.BoundaryTypeFlags> boundaryFlags) {
            this.boundaryFlags = boundaryFlags;
        }

        @Override
        @Nullable
        public AcHatch.BoundaryPath getOverride() {
            return null;
        }

        @NotNull
        @Override
        public EnumBitMask<AcHatch.BoundaryTypeFlags> getBoundaryFlags() {
            return boundaryFlags;
        }

        @Override
        public @NotNull AcHatch.BoundaryPath getEffectiveBoundary(@NotNull AcHatch.BoundaryPath boundaryPath) {
            return boundaryPath;
        }

        @Override
        public boolean isBroken() {
            return false;
        }

        @Override
        public void collectProperties(@NotNull final Consumer<PropertyInfo> consumer) {
            consumer.accept(ObjectPropertyInfo.get(I18N_TAG_BOUNDARY_OVERRIDE, I18n.getString(I18N_TAG_VALUE_NO_BOUNDARY_OVERRIDE)));
        }

        /**
         * The same instance is returned, so clones of a context share NoOverride objects; only the
         * final flags field is held.
         */
        @Override
        public @NotNull BoundaryPathOverride getDeepClone(@NotNull CloneContext ctx) {
            return this;
        }

        /**
         * Returning false reports every group as unhandled, because a boundary without override
         * has no further data.
         */
        @Override
        public boolean setGroup(final short groupCode, final double doubleValue, @NotNull final DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(final short groupCode, final short shortValue, @NotNull final DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(final short groupCode, final int intValue, @NotNull final DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(final short groupCode, final long longValue, @NotNull final DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(final short groupCode, @NotNull final String stringValue, @NotNull final DxfReadState state) {
            return false;
        }

        @Override
        public boolean setGroup(final short groupCode, @NotNull final byte[] bytes, @NotNull final DxfReadState state) {
            return false;
        }

        @Override
        public boolean finishRead(@NotNull final DxfReadState state) {
            return true;
        }

        @Override
        public void prepareWrite(@NotNull final WritePreparator preparator) {
            // nothing to do
        }

        /**
         * Writes 290 as true right after the flags. A reader first creates an override from the 90
         * group and then turns it back into a NoOverride when it reads the 290 group.
         */
        @Override
        public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
            writer.write(90, boundaryFlags);
            writer.write(290, true);
        }
    }


    /**
     * Wraps one concrete boundary path and hands all reading, preparing, writing and property
     * listing to it. Subclasses decide when the path counts as broken.
     */
    public static abstract class StandardBoundaryPathOverride<T extends AcHatch.BoundaryPath> implements BoundaryPathOverride {
        @NotNull
        protected final T path;

        protected StandardBoundaryPathOverride(@NotNull final T path) {
            this.path = path;
        }

        @Override
        @Nullable
        public AcHatch.BoundaryPath getOverride() {
            return path;
        }

        @NotNull
        @Override
        public EnumBitMask<AcHatch.BoundaryTypeFlags> getBoundaryFlags() {
            return path.getBoundaryTypeFlags();
        }

        /**
         * A broken override falls back to the given boundary. For example, a multi-edge override
         * with no edges yields the hatch's own path.
         */
        @Override
        public @NotNull AcHatch.BoundaryPath getEffectiveBoundary(@NotNull AcHatch.BoundaryPath boundaryPath) {
            return isBroken() ? boundaryPath : path;
        }

        @Override
        public void collectProperties(@NotNull final Consumer<PropertyInfo> consumer) {
            path.collectProperties(consumer);
        }

        @Override
        public boolean setGroup(final short groupCode, final double doubleValue, @NotNull final DxfReadState state) {
            return path.setGroup(groupCode, doubleValue, state);
        }

        @Override
        public boolean setGroup(final short groupCode, final short shortValue, @NotNull final DxfReadState state) {
            return path.setGroup(groupCode, shortValue, state);
        }

        @Override
        public boolean setGroup(final short groupCode, final int intValue, @NotNull final DxfReadState state) {
            return path.setGroup(groupCode, intValue, state);
        }

        @Override
        public boolean setGroup(final short groupCode, final long longValue, @NotNull final DxfReadState state) {
            return path.setGroup(groupCode, longValue, state);
        }

        @Override
        public boolean setGroup(final short groupCode, @NotNull final String stringValue, @NotNull final DxfReadState state) {
            return path.setGroup(groupCode, stringValue, state);
        }

        @Override
        public boolean setGroup(final short groupCode, @NotNull final byte[] bytes, @NotNull final DxfReadState state) {
            return path.setGroup(groupCode, bytes, state);
        }

        @Override
        public boolean finishRead(@NotNull final DxfReadState state) {
            return path.finishRead(state);
        }

        @Override
        public void prepareWrite(@NotNull final WritePreparator preparator) {
            path.prepareWrite(preparator);
        }

        @Override
        public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
            path.write(writer);
        }
    }

    /**
     * Override backed by a multi-edge path. It writes through the path's own write method and is
     * broken when the path has no edges.
     */
    public static class MultiEdgeBoundaryPathOverride extends StandardBoundaryPathOverride<AcHatch.MultiEdgeBoundaryPath> {
        public MultiEdgeBoundaryPathOverride(@NotNull final AcHatch.MultiEdgeBoundaryPath path) {
            super(path);
        }

        @Override
        public @NotNull BoundaryPathOverride getDeepClone(@NotNull CloneContext ctx) {
            return new MultiEdgeBoundaryPathOverride(path.getDeepClone(ctx));
        }

        /**
         * True for a path whose edge list is empty, such as one created from a 90 group that no
         * edge data followed.
         */
        @Override
        public boolean isBroken() {
            return path.getEdges().isEmpty();
        }

        @Override
        public void collectProperties(@NotNull final Consumer<PropertyInfo> consumer) {
            consumer.accept(ObjectPropertyInfo.get(I18N_TAG_BOUNDARY_OVERRIDE, I18n.getString(I18N_TAG_VALUE_MULTI_BOUNDARY_OVERRIDE)));
            super.collectProperties(consumer);
        }
    }


    /**
     * Override backed by a polyline path. It writes its own flags and 290 header before the rest
     * of the path data.
     */
    public static class PolylineBoundaryOverride extends StandardBoundaryPathOverride<AcHatch.PolylineBoundaryPath> {
        public PolylineBoundaryOverride(@NotNull final AcHatch.PolylineBoundaryPath path) {
            super(path);
        }

        /**
         * A closed polyline needs at least 3 vertices, an open one at least 2. A closed path with
         * 2 vertices is broken, while an open one with 2 is not.
         */
        @Override
        public boolean isBroken() {
            return path.isClosed() ? path.getNrVertices() < 3 : path.getNrVertices() < 2;
        }

        @Override
        public @NotNull BoundaryPathOverride getDeepClone(@NotNull CloneContext ctx) {
            return new PolylineBoundaryOverride(path.getDeepClone(ctx));
        }

        /**
         * Writes 290 as false between the flags and the vertex data, so a reader keeps the
         * override created from the 90 group; writeAfterFlags then emits the rest without
         * repeating the flags.
         */
        @Override
        public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
            writer.write(90, getBoundaryFlags());
            writer.write(290, false);
            path.writeAfterFlags(writer);
        }

        @Override
        public void collectProperties(@NotNull final Consumer<PropertyInfo> consumer) {
            consumer.accept(ObjectPropertyInfo.get(I18N_TAG_BOUNDARY_OVERRIDE, I18n.getString(I18N_TAG_VALUE_POLY_BOUNDARY_OVERRIDE)));
            super.collectProperties(consumer);
        }
    }
}
