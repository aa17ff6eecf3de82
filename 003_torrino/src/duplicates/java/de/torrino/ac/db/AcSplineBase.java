package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.SplineCurve;
import de.torrino.geom.SplineCurve.CubicKnotParametrization;
import de.torrino.geom.VariableBounds3D;
import de.torrino.i18n.I18n;
import de.torrino.math.MathUtil;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * <p>
 * Base class for AutoCAD SPLINE entities.
 * </p>
 *
 * @see SplineCurve
 */
public abstract class AcSplineBase<T extends AcSplineBase<T>> extends AcEntity<T> {
    public static final String AUTOCAD_CLASS_NAME = "AcDbSpline";

    private static final Point3D[] EMPTY_POINT3D_ARRAY = new Point3D[0];
    private static final IPoint3D[] EMPTY_POINT_ARRAY = new IPoint3D[0];

    /**
     * Bits 5 to 8 of group 70 hold the knot parametrization in files from AutoCAD 2013 on;
     * reading shifts right by KNOT_PARAM_SHIFT and writing shifts left.
     */
    public final static short KNOT_PARAM_MASK = 0x1E0;
    public final static int KNOT_PARAM_SHIFT = 5;
    /**
     * Only the five lowest flag bits (Closed, Periodic, Rational, Planar, Linear) are written for
     * versions older than 2013.
     */
    public final static short OLD_FLAGS_MASK = 0x1F;
    public static final double DEFAULT_KNOT_TOLERANCE = 1e-7;
    public static final double DEFAULT_CONTROL_POINT_TOLERANCE = DEFAULT_KNOT_TOLERANCE;
    public static final double DEFAULT_FIT_TOLERANCE = 1e-10;

    /**
     * Lower limit of the fit tolerance used for protoline creation, configurable via {@code ac.spline.precision}.
     */
    public static final double MIN_PROTOLINE_FIT_TOLERANCE = Utility.getDoubleParameter("ac.spline.precision", 0.01);

    /**
     * Lower limit of the knot tolerance used for protoline creation, configurable via {@code ac.spline.segments}.
     */
    public static final double MIN_PROTOLINE_KNOT_TOLERANCE = 1.0 / Utility.getIntParameter("ac.spline.segments", 20);

    public static final String PROPERTY_FLAGS = "AC.SPLINE.flags";
    public static final String PROPERTY_DEGREE = "AC.SPLINE.degree";
    public static final String PROPERTY_KNOT_TOLERANCE = "AC.SPLINE.knotTolerance";
    public static final String PROPERTY_CONTROL_POINT_TOLERANCE = "AC.SPLINE.controlPointTolerance";
    public static final String PROPERTY_FIT_POINT_TOLERANCE = "AC.SPLINE.fitPointTolerance";
    public static final String PROPERTY_START_TANGENT = "AC.SPLINE.startTangent";
    public static final String PROPERTY_END_TANGENT = "AC.SPLINE.endTangent";
    public static final String PROPERTY_KNOTS = "AC.SPLINE.knots";
    public static final String PROPERTY_CONTROL_POINTS = "AC.SPLINE.controlPoints";
    public static final String PROPERTY_FIT_POINTS = "AC.SPLINE.fitPoints";

    /**
     * Each constant names a bit position in the group 70 value, not a mask; ControlFrameShow(9)
     * stands for the value 0x200.
     */
    public enum SplineFlags implements BitFlag {
        Closed(0),
        Periodic(1),
        Rational(2),
        Planar(3),
        Linear(4),
        ControlFrameShow(9),
        UseKnotParameter(10);

        @NotNull
        private final BitFlag flag;

        SplineFlags(int bit) {
            this.flag = SimpleBitFlag.get(bit);
        }

        @Override
        public boolean isSetIn(@NotNull BitMask value) {
            return flag.isSetIn(value);
        }

        @NotNull
        @Override
        public BitMask setIn(@NotNull BitMask value) {
            return flag.setIn(value);
        }

        @NotNull
        @Override
        public BitMask clearIn(@NotNull BitMask value) {
            return flag.clearIn(value);
        }

        @NotNull
        public static EnumBitMask<SplineFlags> fromInternal(int rawValue) {
            return EnumBitMask.get16(rawValue, SplineFlags.class);
        }

        public static final EnumBitMask<SplineFlags> NONE = EnumBitMask.NONE16.cast(SplineFlags.class);
    }

    public enum KnotParametrization {
        Chord(0, CubicKnotParametrization.Chord),
        SquareRoot(1, CubicKnotParametrization.SquareRoot),
        Uniform(2, CubicKnotParametrization.Uniform),
        Custom(15, null);

        private final int internalValue;
        @Nullable
        private final CubicKnotParametrization parametrization;

        KnotParametrization(int internalValue, @Nullable CubicKnotParametrization parametrization) {
            this.internalValue = internalValue;
            this.parametrization = parametrization;
        }

        /**
         * Gets the internal numeric value of this enum constant.
         *
         * @return the internal numeric value
         */
        public int getInternalValue() {
            return this.internalValue;
        }

        /**
         * Gets the cubic knot parametrization encoded with this enum constant.
         *
         * @return the parametrization
         */
        @Nullable
        public CubicKnotParametrization getParametrization() {
            return parametrization;
        }

        /**
         * Unknown values fall back to Chord after a warning, so a reader never fails on a
         * parametrization value it does not know.
         */
        @NotNull
        public static KnotParametrization fromInternal(int value) {
            switch (value) {
            case 0:
                return Chord;
            case 1:
                return SquareRoot;
            case 2:
                return Uniform;
            case 15:
                return Custom;
            default:
                Debug.warn("Unknown knot parameter value: %0", value);
                return Chord;
            }
        }
    }

    @NotNull
    private EnumBitMask<SplineFlags> flags = SplineFlags.NONE;
    private short degree;

    private double knotTolerance;
    private double controlPointTolerance;
    private double fitTolerance;

    @Nullable
    private Vector3D startTangent;
    @Nullable
    private Vector3D endTangent;

    /**
     * Knots are kept in the order they are read, and the curve takes them in that same order.
     */
    private List<Double> knots;
    /**
     * Control points are held in homogeneous form, with x, y and z already multiplied by the
     * weight w, because group 41 scales them on read. The writer divides by w again for rational
     * splines.
     */
    private List<HomCoords3D> controlPoints;
    /**
     * Null means the spline has no fit points; this is kept apart from an empty list. hasFitPoints
     * and the writer both rely on the difference.
     */
    private List<IPoint3D> fitPoints;

    @NotNull
    private KnotParametrization knotParametrization = KnotParametrization.Chord;

    /**
     * Creates a new spline entity which belongs to a drawing.
     *
     * @param drawing the drawing
     */
    public AcSplineBase(@NotNull Drawing drawing) {
        super(drawing);
        degree = 3;
        knotTolerance = DEFAULT_KNOT_TOLERANCE;
        controlPointTolerance = DEFAULT_CONTROL_POINT_TOLERANCE;
        fitTolerance = DEFAULT_FIT_TOLERANCE;
        knots = new ArrayList<>();
        controlPoints = new ArrayList<>();
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        super.deepCopyFrom(source, context);
        // The cast holds because deepCopyFrom is only handed a source of the same entity type.
        AcSplineBase<?> other = (AcSplineBase<?>) source;
        flags = other.flags;
        degree = other.degree;
        knotTolerance = other.knotTolerance;
        controlPointTolerance = other.controlPointTolerance;
        fitTolerance = other.fitTolerance;
        // Tangents and control points are copied as new objects because they are changed in place
        // during read and translate. Sharing them would let one copy alter the other.
        startTangent = copy(other.startTangent);
        endTangent = copy(other.endTangent);
        knots = flatCopy(other.knots);
        controlPoints = new ArrayList<>(other.controlPoints.size());
        for (HomCoords3D controlPoint : other.controlPoints) {
            controlPoints.add(new HomCoords3D(controlPoint));
        }
        fitPoints = other.fitPoints == null ? null : Types.map(new ArrayList<>(other.fitPoints.size()), other.fitPoints, IPoint3D::getCopy);
        knotParametrization = other.knotParametrization;
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return false;
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
        switch (groupCode) {
        case 12:
        case 22:
        case 32:
            // Tangent vectors are created lazily on their first coordinate group, so a spline
            // whose file has no 12 or 13 groups keeps a null tangent.
            if (startTangent == null) {
                startTangent = new Vector3D();
            }
            startTangent.set(CoordHelper.coordinateForGroup(groupCode), value);
            return true;
        case 13:
        case 23:
        case 33:
            if (endTangent == null) {
                endTangent = new Vector3D();
            }
            endTangent.set(CoordHelper.coordinateForGroup(groupCode), value);
            return true;
        case 40:
            knots.add(value);
            return true;
        case 10:
            // Group 10 starts a new control point, and the following 20, 30 and 41 groups change
            // the most recently added one. That is why the groups must arrive in the order 10, 20,
            // 30, 41.
            controlPoints.add(new HomCoords3D(value, 0, 0));
            return true;
        case 20:
            // A stray 20 or 30 group before any 10 group is refused by returning false, not
            // dropped silently.
            if (!controlPoints.isEmpty()) {
                HomCoords3D last = controlPoints.get(controlPoints.size() - 1);
                last.y = value;
                return true;
            }
            return false;
        case 30:
            if (!controlPoints.isEmpty()) {
                HomCoords3D last = controlPoints.get(controlPoints.size() - 1);
                last.z = value;
                return true;
            }
            return false;
        case 41:
            if (!controlPoints.isEmpty()) {
                HomCoords3D last = controlPoints.get(controlPoints.size() - 1);
                // A weight of 1 leaves the point as it is. Any other nonzero weight scales x, y
                // and z into homogeneous form. For example, the point (2,4,0) with weight 0.5
                // becomes (1,2,0,0.5). A weight of 0 sets only w, so the coordinates are kept
                // unscaled.
                if (value != 1) {
                    if (value != 0) {
                        last.x *= value;
                        last.y *= value;
                        last.z *= value;
                    }
                    last.w = value;
                }
                return true;
            }
            return false;
        case 11:
            // A LinkedList is used here when no count group 74 came first. Appending and replacing
            // the last element then stays cheap.
            if (fitPoints == null) {
                fitPoints = new LinkedList<>();
            }
            fitPoints.add(new ImmutablePoint3D(value, 0, 0));
            return true;
        case 21:
        case 31:
            if (fitPoints != null && !fitPoints.isEmpty()) {
                int index = fitPoints.size() - 1;
                // The fit points are immutable, so each 21 or 31 group replaces the last point
                // with an updated copy.
                fitPoints.set(index, CoordHelper.set(fitPoints.get(index), groupCode, value));
                return true;
            }
            return false;
        case 42:
            knotTolerance = value;
            return true;
        case 43:
            controlPointTolerance = value;
            return true;
        case 44:
            fitTolerance = value;
            return true;
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
        switch (groupCode) {
        case 70:
            // The mask is applied only to files from 2013 on. Older files keep all their bits as
            // spline flags, and the parametrization stays at its current value.
            if (readState.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {
                knotParametrization = KnotParametrization.fromInternal((value & KNOT_PARAM_MASK) >> KNOT_PARAM_SHIFT);
                value &= ~KNOT_PARAM_MASK;
            }
            flags = SplineFlags.fromInternal(value);
            return true;
        case 71:
            degree = value;
            return true;
        case 72:
            // The count groups only preallocate capacity, and only before any element has been
            // read. This way a count that arrives late can never throw away values already read.
            if (knots.isEmpty()) {
                knots = new ArrayList<>(value);
            }
            return true;
        case 73:
            if (controlPoints.isEmpty()) {
                controlPoints = new ArrayList<>(value);
            }
            return true;
        case 74:
            // A count of zero leaves fitPoints null, so "no fit points" stays distinct from an
            // empty list.
            if (fitPoints == null && value > 0) {
                fitPoints = new ArrayList<>(value);
            }
            return true;
        }
        return super.setGroup(groupCode, value, readState);
    }

    /**
     * Gets the number of knots.
     *
     * @return the knot count
     */
    public int getNumberOfKnots() {
        return knots.size();
    }

    /**
     * Gets the number of control points.
     *
     * @return the control point count
     */
    public int getNumberOfControlPoints() {
        return controlPoints.size();
    }

    /**
     * Gets the number of fit points.
     *
     * @return the fit point count
     */
    public int getNumberOfFitPoints() {
        return fitPoints == null ? 0 : fitPoints.size();
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * Gets the spline "flags".
     *
     * @return the flags
     */
    @NotNull
    public EnumBitMask<SplineFlags> getFlags() {
        return flags;
    }

    /**
     * Sets the spline "flags".
     *
     * @param flags the new flags
     */
    public void setFlags(@NotNull EnumBitMask<SplineFlags> flags) {
        if (!flags.equals(this.flags)) {
            EnumBitMask<SplineFlags> oldFlags = this.flags;
            // unique16 is stored while the listener receives the original argument. Equality is
            // checked before the change, so setting equal flags fires nothing.
            this.flags = flags.unique16();
            firePropertyChange(PROPERTY_FLAGS, oldFlags, flags);
        }
    }

    /**
     * Gets the knot parametrization.
     *
     * @return the knot parametrization
     */
    @NotNull
    public KnotParametrization getKnotParametrization() {
        return knotParametrization;
    }

    /**
     * Sets the knot parametrization.
     *
     * @param knotParametrization the new knot parametrization
     */
    public void setKnotParametrization(@NotNull KnotParametrization knotParametrization) {
        // Unlike the other setters, this one fires no property change.
        this.knotParametrization = knotParametrization;
    }

    /**
     * Gets the degree.
     *
     * @return the degree
     */
    public short getDegree() {
        return degree;
    }

    /**
     * Sets the degree.
     *
     * @param degree the new degree
     */
    public void setDegree(short degree) {
        if (degree != this.degree) {
            short oldDegree = this.degree;
            this.degree = degree;
            firePropertyChange(PROPERTY_DEGREE, oldDegree, degree);
        }
    }

    /**
     * Gets the knot tolerance.
     * This is used when converting the spline into a polyline.
     *
     * @return the tolerance
     */
    public double getKnotTolerance() {
        return knotTolerance;
    }

    /**
     * Sets the knot tolerance.
     * This is used when converting the spline into a polyline.
     *
     * @param knotTolerance the tolerance
     */
    public void setKnotTolerance(double knotTolerance) {
        if (knotTolerance != this.knotTolerance) {
            double oldKnotTolerance = this.knotTolerance;
            this.knotTolerance = knotTolerance;
            firePropertyChange(PROPERTY_KNOT_TOLERANCE, oldKnotTolerance, knotTolerance);
        }
    }

    /**
     * Gets the tolerance for a control point.
     *
     * @return the tolerance
     */
    public double getControlPointTolerance() {
        return controlPointTolerance;
    }

    /**
     * Sets the tolerance for a control point.
     *
     * @param controlPointTolerance the new tolerance
     */
    public void setControlPointTolerance(double controlPointTolerance) {
        if (controlPointTolerance != this.controlPointTolerance) {
            double oldControlPointTolerance = this.controlPointTolerance;
            this.controlPointTolerance = controlPointTolerance;
            firePropertyChange(PROPERTY_CONTROL_POINT_TOLERANCE, oldControlPointTolerance, controlPointTolerance);
        }
    }

    /**
     * Gets the fit point tolerance.
     *
     * @return the fit point tolerance
     */
    public double getFitTolerance() {
        return fitTolerance;
    }

    /**
     * Sets the fit point tolerance.
     *
     * @param fitTolerance the new fit point tolerance
     */
    public void setFitTolerance(double fitTolerance) {
        if (fitTolerance != this.fitTolerance) {
            double oldFitTolerance = this.fitTolerance;
            this.fitTolerance = fitTolerance;
            firePropertyChange(PROPERTY_FIT_POINT_TOLERANCE, oldFitTolerance, fitTolerance);
        }
    }

    /**
     * Gets the start tangent.
     *
     * @return the start tangent
     */
    @Nullable
    public IVector3D getStartTangent() {
        return startTangent;
    }

    /**
     * Sets the start tangent.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @param z the z coordinate
     */
    public void setStartTangent(double x, double y, double z) {
        Vector3D oldStartTangent = this.startTangent;
        // A new vector is always assigned, but the event fires only when TrafoUtil.equals reports
        // a real change. A first assignment from null counts as a change exactly when
        // TrafoUtil.equals reports null as different.
        this.startTangent = new Vector3D(x, y, z);
        if (!TrafoUtil.equals(oldStartTangent, this.startTangent)) {
            firePropertyChange(PROPERTY_START_TANGENT, oldStartTangent, this.startTangent);
        }
    }

    /**
     * Sets the start tangent.
     *
     * @param direction the start tangent
     */
    public void setStartTangent(@Nullable IVector3D direction) {
        // A zero vector is treated like null and clears the tangent. This keeps "no tangent" in a
        // single representation.
        if (direction == null || TrafoUtil.equals(direction, IVector3D.ZERO)) {
            if (this.startTangent != null) {
                Vector3D oldStartTangent = this.startTangent;
                this.startTangent = null;
                firePropertyChange(PROPERTY_START_TANGENT, oldStartTangent, null);
            }
        } else {
            setStartTangent(direction.getX(), direction.getY(), direction.getZ());
        }
    }

    /**
     * Gets the end tangent.
     *
     * @return the end tangent
     */
    @Nullable
    public IVector3D getEndTangent() {
        return endTangent;
    }

    /**
     * Sets the end tangent.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @param z the z coordinate
     */
    public void setEndTangent(double x, double y, double z) {
        Vector3D oldEndTangent = this.endTangent;
        this.endTangent = new Vector3D(x, y, z);
        if (!TrafoUtil.equals(oldEndTangent, this.endTangent)) {
            firePropertyChange(PROPERTY_END_TANGENT, oldEndTangent, this.endTangent);
        }
    }

    /**
     * Sets the end tangent.
     *
     * @param direction the end tangent
     */
    public void setEndTangent(@Nullable IVector3D direction) {
        if (direction == null || TrafoUtil.equals(direction, IVector3D.ZERO)) {
            if (this.endTangent != null) {
                Vector3D oldEndTangent = this.endTangent;
                this.endTangent = null;
                firePropertyChange(PROPERTY_END_TANGENT, oldEndTangent, null);
            }
        } else {
            setEndTangent(direction.getX(), direction.getY(), direction.getZ());
        }
    }

    /**
     * Gets the knots.
     *
     * @return the knots
     */
    @NotNull
    public double[] getKnots() {
        return Types.toDoubleArray(knots);
    }

    /**
     * The knot snapshot is taken only when listeners exist, so edits without listeners avoid
     * copying the array twice.
     */
    private void changeKnots(@NotNull Runnable action) {
        if (getPropertyChangeSupport().hasListeners(PROPERTY_KNOTS)) {
            double[] oldKnots = getKnots();
            action.run();
            firePropertyChange(PROPERTY_KNOTS, oldKnots, getKnots());
        } else {
            action.run();
        }
    }

    /**
     * Sets the knots. This calls the change listeners if there are any.
     *
     * @param knots the knots
     */
    public void setKnots(@NotNull double... knots) {
        // This replaces the list object itself, so views that were handed out earlier no longer
        // see it.
        changeKnots(() -> this.knots = Types.toList(knots));
    }

    /**
     * Adds a knot at the end.
     *
     * @param knot the knot
     */
    public void addKnot(double knot) {
        changeKnots(() -> this.knots.add(knot));
    }

    /**
     * Adds a knot at the given index.
     *
     * @param index the index
     * @param knot  the knot
     */
    public void insertKnot(int index, double knot) {
        changeKnots(() -> this.knots.add(index, knot));
    }

    /**
     * Removes the knot at the given index.
     *
     * @param index the index
     */
    public void removeKnot(int index) {
        changeKnots(() -> this.knots.remove(index));
    }

    /**
     * Gets an unmodifiable list of the control points.
     *
     * @return an unmodifiable list of the control points
     */
    public List<IHomCoords3D> getControlPointList() {
        // This view is live: it reflects later changes and exposes the mutable HomCoords3D
        // objects.
        return Collections.unmodifiableList(controlPoints);
    }

    /**
     * Gets the control points.
     *
     * @return the control points
     */
    @NotNull
    public HomCoords3D[] getControlPoints() {
        HomCoords3D[] result = new HomCoords3D[controlPoints.size()];
        int index = 0;
        for (HomCoords3D controlPoint : controlPoints) {
            result[index++] = new HomCoords3D(controlPoint);
        }
        return result;
    }

    private void changeControlPoints(@NotNull Runnable action) {
        if (getPropertyChangeSupport().hasListeners(PROPERTY_CONTROL_POINTS)) {
            // The old list is copied before the action runs, but it holds the same point objects.
            // In-place changes would therefore show in both the old and the new value.
            ArrayList<?> oldControlPoints = new ArrayList<Object>(getControlPointList());
            action.run();
            firePropertyChange(PROPERTY_CONTROL_POINTS, oldControlPoints, getControlPointList());
        } else {
            action.run();
        }
    }

    /**
     * Sets the control points. This calls the change listeners if there are any.
     *
     * @param controlPoints the control points
     */
    public void setControlPoints(@NotNull IHomCoords3D... controlPoints) {
        changeControlPoints(() -> {
            this.controlPoints = new ArrayList<>(controlPoints.length);
            for (IHomCoords3D controlPoint : controlPoints) {
                this.controlPoints.add(new HomCoords3D(controlPoint));
            }
        });
    }

    /**
     * Adds a control point at the end.
     *
     * @param p the control point
     */
    public void addControlPoint(@NotNull IHomCoords3D p) {
        changeControlPoints(() -> this.controlPoints.add(new HomCoords3D(p)));
    }

    /**
     * Adds a control point at the given index.
     *
     * @param index the index
     * @param p     the control point
     */
    public void insertControlPoint(int index, @NotNull IHomCoords3D p) {
        changeControlPoints(() -> this.controlPoints.add(index, new HomCoords3D(p)));
    }

    /**
     * Removes the control point at the given index.
     *
     * @param index the index
     */
    public void removeControlPoint(int index) {
        changeControlPoints(() -> this.controlPoints.remove(index));
    }

    /**
     * Checks whether this spline has fit points.
     *
     * @return <code>true</code> if this spline has fit points
     */
    public boolean hasFitPoints() {
        return fitPoints != null;
    }

    /**
     * Checks if this spline is closed.
     *
     * @return <code>true</code> if this spline is closed
     */
    public boolean isClosed() {
        return flags.isSet(SplineFlags.Closed);
    }

    /**
     * Gets the SplineCurve of this <code>AcSpline</code>.
     *
     * @return a <code>SplineCurve</code>
     */
    @NotNull
    public SplineCurve getSplineCurve() {
        return getSplineCurve(Transformation3D.IDENTITY);
    }

    /**
     * Gets the SplineCurve of this <code>AcSpline</code>.
     * The spline curve will already have the given transformation applied.
     *
     * @param tr a <code>Transformation3D</code> to apply to the control points
     * @return a <code>SplineCurve</code>
     */
    @NotNull
    public SplineCurve getSplineCurve(@NotNull Transformation3D tr) {
        List<Double> curveKnots = knots;

        // Capacity is reserved for the degree extra points that the periodic wrap below adds.
        List<HomCoords3D> curveControlPoints = new ArrayList<>(controlPoints.size() + degree);
        for (HomCoords3D controlPoint : controlPoints) {
            curveControlPoints.add(tr.mult(controlPoint));
        }

        // A closed periodic spline stores one knot more than its control points, so it is
        // unwrapped into an open clamped form. 2*degree shifted knots are appended, and the first
        // degree control points are repeated. For degree 3 with knots 0..4 and 4 points, knots 5,
        // 6, 7, 8, 9, 10 are added and 3 points are repeated. The result is 7 points with 11
        // knots, which satisfies knots = points + degree + 1.
        if (getFlags().isSetAll(SplineFlags.Periodic, SplineFlags.Closed) && knots.size() >= degree
                && knots.size() == controlPoints.size() + 1) {
            double knot0 = knots.get(0);
            double knot1 = knots.get(knots.size() - 1);

            curveKnots = new ArrayList<>(curveKnots.size() + degree);
            curveKnots.addAll(knots);
            for (int i = 1; i <= 2 * degree; ++i) {
                // Each appended knot copies the spacing from the start of the list, shifted by the
                // period knot1 - knot0.
                curveKnots.add(knot1 + curveKnots.get(i) - knot0);
            }

            for (int i = 0; i < degree; i++) {
                curveControlPoints.add(curveControlPoints.get(i));
            }
        }
        return new SplineCurve(degree, curveKnots, curveControlPoints);
    }

    /**
     * Gets the fit points.
     * If this spline does not have fit points, they are created.
     *
     * @return the fit points
     */
    public Point3D[] getFitPoints() {
        // Stored fit points are returned only when there are more of them than control points.
        // Otherwise the points are sampled from the curve.
        if (fitPoints == null || fitPoints.size() <= controlPoints.size()) {
            return createFitPoints();
        } else {
            Point3D[] result = new Point3D[fitPoints.size()];
            int index = 0;
            for (IPoint3D fitPoint : fitPoints) {
                result[index++] = new Point3D(fitPoint);
            }
            return result;
        }
    }

    /**
     * Sets the fit points. This calls the change listeners if there are any.
     *
     * @param fitPoints the fit points
     */
    public void setFitPoints(@Nullable IPoint3D... fitPoints) {
        boolean fireChange = getPropertyChangeSupport().hasListeners(PROPERTY_FIT_POINTS);
        ArrayList<?> oldFitPoints = fireChange ? (this.fitPoints == null ? null : new ArrayList<IPoint3D>(this.fitPoints)) : null;
        if (fitPoints == null) {
            if (this.fitPoints == null) {
                fireChange = false;
            } else {
                this.fitPoints = null;
            }
        } else {
            this.fitPoints = new ArrayList<>(fitPoints.length);
            // The array elements are kept by reference, not copied.
            this.fitPoints.addAll(Arrays.asList(fitPoints));
        }
        if (fireChange) {
            firePropertyChange(PROPERTY_FIT_POINTS, oldFitPoints, this.fitPoints == null ? null : Collections.unmodifiableList(this.fitPoints));
        }
    }

    /**
     * Create spline points using the default tolerance.
     *
     * @return an array of points on the spline between start and end
     */
    public Point3D[] createFitPoints() {
        // Tolerances that are not positive fall back to the defaults. This way a zero read from a
        // file cannot stall the sampling.
        return createFitPoints(fitTolerance <= 0 ? DEFAULT_FIT_TOLERANCE : fitTolerance, knotTolerance <= 0 ? DEFAULT_KNOT_TOLERANCE : knotTolerance);
    }

    /**
     * Create spline points using the given tolerances.
     * The maximal distance between the mathematically correct value and the value of the returned points is limited
     * by <var>accuracy</var>.
     *
     * @param accuracy the accuracy
     * @param knotTolerance the knot tolerance
     * @return an array of points on the spline
     */
    public Point3D[] createFitPoints(double accuracy, double knotTolerance) {
        // Determine the transformation to get a bounding box of the control points around the origin
        BoundingBox3D box = new BoundingBox3D();
        // The control points are normalized into a box of about unit size around the origin before
        // sampling. This makes the absolute accuracy and knot tolerance act relative to the
        // spline's size. Afterwards the points are mapped back.
        for (HomCoords3D controlPoint : controlPoints) {
            Point3D cp = controlPoint.toPoint();
            if (cp != null) {
                box.add(cp);
            }
        }
        if (!box.isValid()) {
            return EMPTY_POINT3D_ARRAY;
        }
        IPoint3D minpoint = box.getMinimalCorner();
        IPoint3D maxpoint = box.getMaximalCorner();
        Vector3D center = new Vector3D(
                0.5 * (minpoint.getX() + maxpoint.getX()),
                0.5 * (minpoint.getY() + maxpoint.getY()),
                0.5 * (minpoint.getZ() + maxpoint.getZ()));
        double diam = 0.5 * maxpoint.minus(minpoint).length();
        // A degenerate box, such as a single point, or a non-finite size uses a scale of 1 to
        // avoid dividing by zero.
        if (diam == 0 || !MathUtil.isSane(diam)) {
            diam = 1;
        }
        if (!center.isSane()) {
            center.setFrom(ImmutableVector3D.ZERO);
        }
        // The translation is applied first and the scaling second; the inverse below reverses that
        // order.
        Transformation3D tr =
                TrafoUtil.createScaling3D(1 / diam)
                        .mult(TrafoUtil.createTranslation3D(-center.x, -center.y, -center.z));

        Point3D[] fitPoints = getSplineCurve(tr).createFitPoints(accuracy, knotTolerance);
        if (fitPoints != null) {
            // doLoop is computed here but never read afterwards.
            boolean doLoop = isClosed() && fitPoints[0].minus(fitPoints[fitPoints.length - 1]).length() > accuracy;
            tr = TrafoUtil.createTranslation3D(center.x, center.y, center.z)
                    .mult(TrafoUtil.createScaling3D(diam));
            for (int i = fitPoints.length - 1; i >= 0; --i) {
                tr.transform(fitPoints[i]);
            }
        }
        return fitPoints;
    }

    /**
     * Create spline points.
     * The actual count may vary depending on actual curvature.
     *
     * @param desiredPointCount count of points to create; the actual count may be different
     * @return an array of points on the spline
     */
    public Point3D[] createFitPoints(int desiredPointCount) {
        SplineCurve splineCurve = getSplineCurve();
        return splineCurve.createFitPoints(desiredPointCount);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter dxfFile) throws AcException {
        // No spline in old versions
        if (getDrawing().isR13orNewer()) {
            writePreamble(dxfFile, AUTOCAD_CLASS_NAME, true, null);
            if (flags.isSet(SplineFlags.Planar)) {
                dxfFile.write(210, getUpwardDirection());
            }
            // Any knot parametrization bits are cleared from the flags first. Then, depending on
            // the target version, either the current parametrization is encoded or only the old
            // flag bits are kept.
            int flagValue = this.flags.getBitMask().low32() & ~KNOT_PARAM_MASK;
            if (dxfFile.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {
                flagValue |= knotParametrization.getInternalValue() << KNOT_PARAM_SHIFT;
            } else {
                flagValue &= OLD_FLAGS_MASK;
            }
            dxfFile.writeInt16(70, flagValue);

            dxfFile.writeInt16(71, degree);
            dxfFile.writeInt16(72, getNumberOfKnots());
            dxfFile.writeInt16(73, getNumberOfControlPoints());
            dxfFile.writeInt16(74, getNumberOfFitPoints());
            dxfFile.writeFloat(42, knotTolerance);
            dxfFile.writeFloat(43, controlPointTolerance);
            // 12 and 13 are written only when the tangent is present. The fit tolerance is written
            // only when it differs from its default.
            dxfFile.writeFloat(44, fitTolerance, DEFAULT_FIT_TOLERANCE);
            dxfFile.write(12, startTangent, null);
            dxfFile.write(13, endTangent, null);
            for (Double aKnot : knots) {
                dxfFile.writeFloat(40, aKnot);
            }
            final boolean rational = flags.isSet(SplineFlags.Rational);
            for (HomCoords3D controlPoint : controlPoints) {
                // Rational points are written in Cartesian form with the weight in group 41, which
                // is the reverse of the scaling done when reading. A point with weight 0 writes
                // only group 41, with no coordinates.
                if (rational) {
                    if (controlPoint.w != 0) {
                        dxfFile.writeFloat(10, controlPoint.x / controlPoint.w);
                        dxfFile.writeFloat(20, controlPoint.y / controlPoint.w);
                        dxfFile.writeFloat(30, controlPoint.z / controlPoint.w);
                    }
                    dxfFile.writeFloat(41, controlPoint.w);
                } else {
                    dxfFile.writeFloat(10, controlPoint.x);
                    dxfFile.writeFloat(20, controlPoint.y);
                    dxfFile.writeFloat(30, controlPoint.z);
                }
            }
            if (fitPoints != null) {
                for (IPoint3D fitPoint : fitPoints) {
                    dxfFile.write(11, fitPoint);
                }
            }
        }
    }

    /**
     * Expands the given bounding box by this object's bounds.
     *
     * @param bounds      the box to add this object's bounds to.
     * @param transform   the transformation to apply
     * @param rayBounds   ignored
     * @param onlyVisible ignored
     */
    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transform,
            @NotNull RayBoundsHandling rayBounds, boolean onlyVisible) {
        // Bounds come from the same tessellation that is used for display, so they follow that
        // tessellation's accuracy.
        transform = transformWithArbitraryAxisTransformation(transform);
        ProtoLine3D protoLine = toProtoLine();
        if (protoLine != null) {
            protoLine.addContinuousBounds(bounds, transform);
        }
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> target) {
        super.collectProperties(target);
        boolean showAllControlPoints = false;
        StringBuilder flagsString = new StringBuilder();

        flagsString.append(I18n.getString(flags.isSet(SplineFlags.Closed) ? "valPOLY_CLOSED" : "valPOLY_OPEN"));
        if (flags.isSet(SplineFlags.Rational)) {
            flagsString.append(" / ").append(I18n.getString("valSPLINE_RATIONAL"));
            showAllControlPoints = true;
        }
        if (flags.isSet(SplineFlags.Periodic)) {
            flagsString.append(" / ").append(I18n.getString("valSPLINE_PERIODIC"));
        }
        if (flags.isSet(SplineFlags.Planar)) {
            flagsString.append(" / ").append(I18n.getString("valSPLINE_PLANAR"));
        }
        if (flags.isSet(SplineFlags.Linear)) {
            flagsString.append(" / ").append(I18n.getString("valSPLINE_LINEAR"));
        }
        target.accept(ObjectPropertyInfo.get("infSPLINEtype", flagsString.toString(), 70));
        target.accept(ObjectPropertyInfo.get("infSPLINEparametrization", getKnotParametrization(), 70));
        target.accept(ObjectPropertyInfo.get("infSPLINEdegree", degree, 71));
        target.accept(ObjectPropertyInfo.get("infSPLINEknotTolerance", knotTolerance, 42));
        target.accept(ObjectPropertyInfo.get("infSPLINEctrlTolerance", controlPointTolerance, 43));
        target.accept(ObjectPropertyInfo.get("infSPLINEfitTolerance", fitTolerance, 44));
        if (startTangent != null) {
            target.accept(ObjectPropertyInfo.get("infSPLINEstartTangent", startTangent, 12));
        }
        if (endTangent != null) {
            target.accept(ObjectPropertyInfo.get("infSPLINEendTangent", endTangent, 13));
        }
        if (knots != null) {
            int index = 0;
            for (Double aKnot : knots) {
                target.accept(ObjectPropertyInfo.get("infSPLINEknot", new Object[] { ++index }, aKnot, 40));
            }
        }
        if (controlPoints != null) {
            int index = 0;
            if (showAllControlPoints) {
                // Rational points are listed with their homogeneous weight. Other points are
                // converted to Cartesian form.
                final int[] groups = {10, 20, 30, 41};
                for (HomCoords3D controlPoint : controlPoints) {
                    target.accept(ObjectPropertyInfo.get("infSPLINEctrl", new Object[] { ++index }, controlPoint, groups));
                }
            } else {
                final int[] groups = {10, 20, 30};
                for (HomCoords3D controlPoint : controlPoints) {
                    target.accept(ObjectPropertyInfo.get("infSPLINEctrl", new Object[] { ++index }, controlPoint.toPoint(), groups));
                }
            }
        }
        if (this.fitPoints != null) {
            final int[] groups = {11, 21, 31};
            int index = 0;
            for (IPoint3D fitPoint : fitPoints) {
                target.accept(ObjectPropertyInfo.get("infSPLINEfit", new Object[] { ++index }, fitPoint, groups));
            }
        }
    }

    /**
     * Computes a protoline approximating this spline.
     *
     * @return a {@link ProtoLine3D} or <code>null</code>
     * @see #getProtolineFitPoints()
     */
    @Nullable
    public ProtoLine3D toProtoLine() {
        IPoint3D[] fitPoints = getProtolineFitPoints();
        if (fitPoints != null) {
            // The upward direction is passed only for planar splines, so that the protoline takes
            // the spline's plane.
            ProtoLine3D result = new ProtoLine3D(fitPoints.length, getFlags().isSet(SplineFlags.Planar) ? getUpwardDirection() : null);
            for (IPoint3D fitPoint : fitPoints) {
                result.addVertex(fitPoint);
            }
            if (isClosed()) {
                result.close();
            }
            return result;
        }
        return null;
    }

    /**
     * Convenience method to create a protoline from the spline.
     *
     * @param accuracy accuracy for spline tessellation. A relative accuracy is taken relative to the
     *                 diagonal of the control polygon bounds.
     * @return a spline approximation. If the spline curve is not valid, an empty protoline is returned.
     */
    @NotNull
    public ProtoLine3D createProtoLine(@NotNull Accuracy accuracy) {
        SplineCurve splineCurve = getSplineCurve();
        if (!splineCurve.isValid()) {
            return new ProtoLine3D();
        }
        if (!accuracy.isAbsolute()) {
            // use the diagonal of the control polygon's bounding box as reference length
            accuracy = accuracy.asAbsolute(splineCurve.getControlPolygonBounds().getExtent().length());
        }
        // knot tolerance is derived from the mean knot spacing per segment
        final double max = splineCurve.getMaximalKnotValue() - splineCurve.getMinimalKnotValue();
        // The reference knot span is the full knot range divided by the number of curve segments,
        // which is knots - degree - 1. For knots 0..1 with 8 knots at degree 3, the spacing is 1/4
        // and the tolerance is 2.5e-7.
        final double knotSpacingPerCp = max / (splineCurve.getNumberOfKnots()
                - splineCurve.getDegree() - 1);
        final double knotTolerance = knotSpacingPerCp * 1e-6;

        Point3D[] fitPoints = splineCurve.createFitPoints(accuracy.getEpsilon(), knotTolerance);
        if (fitPoints == null) {
            return new ProtoLine3D();
        }
        ProtoLine3D result = new ProtoLine3D(fitPoints.length);
        for (Point3D fitPoint : fitPoints) {
            result.addVertex(fitPoint);
        }
        return result;
    }

    /**
     * Gets the fit points for {@link #toProtoLine() protoline generation}, either computed from control points and
     * knots, or taken from the fit points.
     *
     * @return the fit points, or {@code null}
     */
    @Nullable
    public IPoint3D[] getProtolineFitPoints() {
        IPoint3D[] fitPoints = null;
        // Control point form takes priority over fit points when both exist. The tolerances are
        // floored so that display tessellation stays coarse.
        if (knots != null && !knots.isEmpty() && controlPoints != null && !controlPoints.isEmpty()) {
            fitPoints = createFitPoints(
                    fitTolerance <= 0 ? MIN_PROTOLINE_FIT_TOLERANCE : Math.max(MIN_PROTOLINE_FIT_TOLERANCE, fitTolerance),
                    knotTolerance <= 0 ? MIN_PROTOLINE_KNOT_TOLERANCE : Math.max(MIN_PROTOLINE_KNOT_TOLERANCE, knotTolerance));
        } else if (this.fitPoints != null && !this.fitPoints.isEmpty()) {
            fitPoints = this.fitPoints.toArray(EMPTY_POINT_ARRAY);
        }
        return fitPoints;
    }

    /**
     * Called after the DXF file has been read.
     *
     * @param readState the associated read state
     * @return <code>true</code> if this object may be treated as "OK" (i.e. is not broken)
     */
    @Override
    public boolean finishRead(@NotNull DxfReadState readState) {
        // A spline read only in fit point form gets control points computed from them here, before
        // planarity is checked.
        if (controlPoints.isEmpty()) {
            updateFromFitPoints();
        }
        if (!flags.isSet(SplineFlags.Planar)) {
            updatePlanar();
        }
        return super.finishRead(readState);
    }

    @NotNull
    @Override
    public Transformation3D getBasicInsertionTransformation() {
        return Transformation3D.IDENTITY;
    }

    /**
     * If the spline is in fit point form, this method recreates the knots and control points from
     * the fit points.
     *
     * @return <code>true</code> if successful
     */
    public boolean updateFromFitPoints() {
        // The Custom parametrization has no cubic method, so such splines keep an empty control
        // polygon.
        CubicKnotParametrization knotParametrization = this.knotParametrization.getParametrization();
        if (knotParametrization != null && fitPoints != null && fitPoints.size() >= 2) {
            Vector3D startTangent = this.startTangent;
            Vector3D endTangent = this.endTangent;

            // Interpolation with end tangents is used only when both tangents are present and
            // nonzero. Otherwise the fallback interpolation is used.
            boolean tangentsCanBeUsed = this.startTangent != null && this.startTangent.lengthSquared() != 0
                    && this.endTangent != null && this.endTangent.lengthSquared() != 0;
            SplineCurve curve
                    = tangentsCanBeUsed ? SplineCurve.calculateCubicSplineInterpolation(knotParametrization, fitPoints, startTangent, endTangent)
                    : SplineCurve.calculateCubicSplineInterpolationFallback(knotParametrization, fitPoints);

            this.knots = Types.toList(curve.getKnots());

            // The existing list is cleared and refilled, not replaced, so views from
            // getControlPointList stay current.
            this.controlPoints.clear();
            HomCoords3D[] controlPoints = curve.getControlPoints();
            assert controlPoints != null;
            this.controlPoints.addAll(Types.asList(controlPoints));

            updatePlanar();
            return true;
        }
        return false;
    }

    /**
     * Updates the planar flag, i.e. checks whether all control points have the same z and are non-rational.
     */
    public void updatePlanar() {
        if (!controlPoints.isEmpty()) {
            double commonZ = controlPoints.get(0).getZ();
            for (HomCoords3D controlPoint : controlPoints) {
                // Planar here means all control points share the first point's z and have weight
                // 1. This is exact equality, with no tolerance. An empty list leaves the flag
                // unchanged.
                if (controlPoint.z != commonZ || controlPoint.w != 1) {
                    flags = flags.clear(SplineFlags.Planar);
                    return;
                }
            }
            flags = flags.set(SplineFlags.Planar);
        }
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        // A zero translation returns early, so no listeners are notified.
        if (dx == 0 && dy == 0 && dz == 0) {
            return;
        }
        if (controlPoints != null) {
            if (getPropertyChangeSupport().hasListeners(PROPERTY_CONTROL_POINTS)) {
                HomCoords3D[] oldControlPoint = getControlPoints();
                // Adding the offset in place assumes weight 1, since the points hold w-scaled
                // coordinates.
                for (HomCoords3D controlPoint : controlPoints) {
                    controlPoint.translateBy(dx, dy, dz);
                }
                firePropertyChange(PROPERTY_CONTROL_POINTS, Types.asList(oldControlPoint), getControlPointList());
            } else {
                for (HomCoords3D controlPoint : controlPoints) {
                    controlPoint.translateBy(dx, dy, dz);
                }
            }
        }
        if (fitPoints != null) {
            ImmutableVector3D ip = new ImmutableVector3D(dx, dy, dz);
            if (getPropertyChangeSupport().hasListeners(PROPERTY_FIT_POINTS)) {
                List<?> oldFitPoints = fitPoints;
                // Fit points are immutable, so a new list is built. The old list can then be
                // passed to listeners unchanged.
                fitPoints = Types.map(new ArrayList<IPoint3D>(fitPoints.size()), fitPoints, p -> p.plus(ip));
                firePropertyChange(PROPERTY_FIT_POINTS, oldFitPoints, Collections.unmodifiableList(fitPoints));
            } else {
                fitPoints = Types.map(new ArrayList<IPoint3D>(fitPoints.size()), fitPoints, p -> p.plus(ip));
            }
        }
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    /**
     * Gets the privacy leak flags for DWG output.
     *
     * @return the basic DWG flags with {@link PrivacyLeakFlags#ComplexShape} set
     */
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlagsDwg().set(PrivacyLeakFlags.ComplexShape);
    }

    /**
     * Gets the privacy leak flags for DXF output.
     *
     * @return the basic DXF flags with {@link PrivacyLeakFlags#ComplexShape} set
     */
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf().set(PrivacyLeakFlags.ComplexShape);
    }
}
