/*
 * Defines the shared state and behaviour of a spline drawing entity: degree, knots, homogeneous
 * control points, optional fit points, start and end tangents, three tolerances, flag bits and a
 * knot parametrization. While a file is read, the setGroup overloads fill these fields one group
 * code at a time, and finishRead then derives control points from fit points when none were given
 * and recomputes the Planar flag. getNurbsCurve turns knots and control points into a curve
 * object, handling closed periodic splines by wrapping, and that curve feeds fit point
 * calculation, protoline creation and bounds. write emits the same group codes again, and the
 * public setters fire property change events under the PROPERTY_* keys.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.CubicKnotParametrizationType;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.ExpandableDoubleIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.SplineCurve;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.ConcreteNurbsCurve;
import de.torrino.geom.nurbs.CurveFitAlgorithm;
import de.torrino.geom.nurbs.FitAccuracy;
import de.torrino.geom.nurbs.ImmutableControlPolygon;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.PointAccess;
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
import java.util.PrimitiveIterator;
import java.util.function.Consumer;

/**
 * Represents a spline entity.
 *
 * @param <T> self parameter
 */
@SuppressWarnings("WeakerAccess")
public abstract class AcSplineBase<T extends AcSplineBase<T>> extends AcEntity<T>
{
    /**
     * Class name passed to writePreamble in write and returned by getMainAutocadClassName.
     */
    public final static String AUTOCAD_CLASS_NAME = "AcDbSpline";
    /**
     * Shared zero-length result of createFitPoints when the control points give no valid bounding
     * box.
     */
    private final static Point3D[] EMPTY_POINT3D_ARRAY = new Point3D[0];
    /**
     * Typed seed for the toArray call in getProtolineFitPoints, so no new empty array is created
     * per call.
     */
    private final static IPoint3D[] EMPTY_POINT_ARRAY = new IPoint3D[0];

    /**
     * Bits 5 to 8 of group 70 (value 480), which carry the knot parametrization for files of
     * version 2013 or newer; four bits are enough for the largest internal value, 15.
     */
    public static final short KNOT_PARAM_MASK = 0b1_1110_0000;
    /**
     * Shift that moves the parametrization value between bit 0 and bit 5: a stored value of 64
     * shifted right by 5 gives 2.
     */
    public static final int KNOT_PARAM_SHIFT = 5;
    /**
     * Bits 0 to 4 (value 31), the only flag bits write keeps for versions older than 2013, which
     * covers Closed, Periodic, Rational, Planar and Linear but not bits 9 and 10.
     */
    public static final short OLD_FLAGS_MASK = 0b1_1111;

    /**
     * Fallback used by calculateFitPoints() and createFitPoints() when the stored knot tolerance
     * is zero or negative.
     */
    public static final double DEFAULT_KNOT_TOLERANCE = 1e-7;
    public static final double DEFAULT_CONTROL_POINT_TOLERANCE = 1e-7;
    public static final double DEFAULT_FIT_TOLERANCE = 1e-10;

    /**
     * Relative fit tolerance for protoline creation, read from the "ac.spline.precision" parameter
     * with 1e-2 as the default.
     */
    public static final double MIN_PROTOLINE_FIT_TOLERANCE = Utility.getDoubleParameter("ac.spline.precision", 1e-2);
    public static final @NotNull Accuracy MIN_PROTOLINE_FIT_ACCURACY = Accuracy.relative(MIN_PROTOLINE_FIT_TOLERANCE);
    /**
     * Reciprocal of the "ac.spline.segments" parameter; the 1. literal forces floating-point
     * division, so the default of 20 gives 0.05 and not 0.
     */
    public static final double MIN_PROTOLINE_KNOT_TOLERANCE = 1./Utility.getIntParameter("ac.spline.segments", 20);
    public static final @NotNull Accuracy MIN_PROTOLINE_KNOT_ACCURACY = Accuracy.relative(MIN_PROTOLINE_KNOT_TOLERANCE);

    /**
     * Property key for {@link #getFlags()} and {@link #setFlags(EnumBitMask)}.
     */
    public final static String PROPERTY_FLAGS = "AC.SPLINE.flags";
    /**
     * Property key for {@link #getDegree()} and {@link #setDegree(short)}.
     */
    public final static String PROPERTY_DEGREE = "AC.SPLINE.degree";
    /**
     * Property key for {@link #getKnotTolerance()} and {@link #setKnotTolerance(double)}.
     */
    public final static String PROPERTY_KNOT_TOLERANCE = "AC.SPLINE.knotTolerance";
    /**
     * Property key for {@link #getControlPointTolerance()} and {@link #setControlPointTolerance(double)}.
     */
    public final static String PROPERTY_CONTROL_POINT_TOLERANCE = "AC.SPLINE.controlPointTolerance";
    /**
     * Property key for {@link #getFitTolerance()} and {@link #setFitTolerance(double)}.
     */
    public final static String PROPERTY_FIT_POINT_TOLERANCE = "AC.SPLINE.fitPointTolerance";
    /**
     * Property key for {@link #getStartTangent()} and {@link #setStartTangent(IVector3D)}.
     */
    public final static String PROPERTY_START_TANGENT = "AC.SPLINE.startTangent";
    /**
     * Property key for {@link #getEndTangent()} and {@link #setEndTangent(IVector3D)}.
     */
    public final static String PROPERTY_END_TANGENT = "AC.SPLINE.endTangent";
    /**
     * Property key for {@link #getKnotValues()}, {@link #setKnots(double...)} and {@link #setKnots(DoubleIndexable)}.
     */
    public final static String PROPERTY_KNOTS = "AC.SPLINE.knots";
    /**
     * Property key for {@link #getControlPoints()}, {@link #getControlPointList()} and {@link #setControlPoints(IHomCoords3D...)}.
     */
    public final static String PROPERTY_CONTROL_POINTS = "AC.SPLINE.controlPoints";
    /**
     * Property key for {@link #getFitPoints()}, {@link #getFitPointList()} and {@link #setFitPoints(IPoint3D...)}.
     */
    public final static String PROPERTY_FIT_POINTS = "AC.SPLINE.fitPoints";

    // the flags
    private @NotNull EnumBitMask<SplineFlags> flags = SplineFlags.NONE;

    // the fields that are needed for writing out the spline
    private short degree;
    /**
     * The three tolerances are stored as read or set, and readers of them substitute the defaults
     * or protoline minimums when a value is zero or negative.
     */
    private double knotTolerance;
    private double controlPointTolerance;
    private double fitTolerance;
    /**
     * Both tangents stay null until a group 12/13 code arrives or a setter stores a non-zero
     * vector; the IVector3D setters turn zero vectors back into null.
     */
    private @Nullable Vector3D startTangent;
    private @Nullable Vector3D endTangent;

    /**
     * Reassigned from the result of each add or remove call, so every mutation must store the
     * returned value.
     */
    private @NotNull ExpandableDoubleIndexable knots;
    /**
     * Homogeneous points whose x, y and z are already multiplied by the weight in w (see group 41
     * in setGroup and the division in write); they are changed in place by setGroup and translate.
     */
    private @NotNull List<HomCoords3D> controlPoints;
    /**
     * Null means the entity has no fit point data at all, which hasFitPoints and write treat
     * differently from an empty list.
     */
    private List<IPoint3D> fitPoints;

    /**
     * Defaults to Chord and is replaced only when a version 2013 or newer file supplies group 70,
     * or through the setter.
     */
    private @NotNull KnotParametrization knotParametrization = KnotParametrization.Chord;

    public AcSplineBase(final @NotNull Drawing drawing)
    {
        super(drawing);
        // A new spline starts as cubic with default tolerances, no knots and no control points.
        degree = 3;
        knotTolerance = DEFAULT_KNOT_TOLERANCE;
        controlPointTolerance = DEFAULT_CONTROL_POINT_TOLERANCE;
        fitTolerance = DEFAULT_FIT_TOLERANCE;
        knots = ExpandableDoubleIndexable.empty();
        controlPoints = new ArrayList<>();
    }

    @Override
    protected void deepCopyFrom(final @NotNull AcHandledObject<?> other, final @NotNull CloneContext cx)
    {
        super.deepCopyFrom(other, cx);
        // The cast holds because deep copies are only made between objects of the same self type
        // T.
        @SuppressWarnings("unchecked") final AcSplineBase<T> o = (AcSplineBase<T>) other;
        this.flags = o.flags;
        this.degree = o.degree;
        this.knotTolerance = o.knotTolerance;
        this.controlPointTolerance = o.controlPointTolerance;
        this.fitTolerance = o.fitTolerance;
        this.startTangent = copy(o.startTangent);
        this.endTangent = copy(o.endTangent);
        this.knots = o.knots;
        this.controlPoints = new ArrayList<>(o.controlPoints.size());
        // Control points are duplicated one by one because translate and setGroup change them in
        // place, and shared instances would move the original too.
        for (final HomCoords3D point : o.controlPoints) this.controlPoints.add(new HomCoords3D(point));
        this.fitPoints = o.fitPoints == null ? null : Types.map(new ArrayList<>(o.fitPoints.size()), o.fitPoints, IPoint3D::getCopy);
        this.knotParametrization = o.knotParametrization;
    }

    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion version)
    {
        return false;
    }

    /**
     * Consumes the floating-point group codes of a spline: 10/20/30 control point coordinates,
     * 11/21/31 fit points, 12 and 13 with their y and z codes for the tangents, 40 knots, 41
     * weights and 42 to 44 tolerances. Codes not handled here are passed to the superclass.
     */
    @Override
    public boolean setGroup(final short groupCode, final double value, final @NotNull DxfReadState readState)
    {
        switch (groupCode)
        {
            case 10:
                // Group 10 opens a new control point with weight 1; the following 20, 30 and 41
                // codes complete this last point, so their order in the stream matters.
                controlPoints.add(new HomCoords3D(value, 0, 0));
                return true;
            case 11:
                // Fit points arriving without a preceding group 74 get a linked list; a positive
                // group 74 instead creates an ArrayList sized for them.
                if (fitPoints == null)
                    fitPoints = new LinkedList<>();
                fitPoints.add(new ImmutablePoint3D(value, 0, 0));
                return true;
            case 12:
            case 22:
            case 32:
                if (startTangent == null)
                    startTangent = new Vector3D();
                // CoordHelper picks x, y or z from the group code, so the three codes of one
                // tangent can arrive in any order.
                startTangent.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
            case 13:
            case 23:
            case 33:
                if (endTangent == null)
                    endTangent = new Vector3D();
                endTangent.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
            case 20:
                // A y or z value with no open control point is rejected by returning false, and it
                // is not passed to the superclass either.
                if (!controlPoints.isEmpty())
                {
                    controlPoints.get(controlPoints.size() - 1).y = value;
                    return true;
                }
                return false;
            case 21:
            case 31:
                // Fit points are immutable, so the last entry is replaced by a copy with the one
                // changed coordinate rather than edited.
                if (fitPoints == null || fitPoints.isEmpty())
                    return false;
                final int index = fitPoints.size() - 1;
                fitPoints.set(index, CoordHelper.set(fitPoints.get(index), groupCode, value));
                return true;
            case 30:
                if (!controlPoints.isEmpty())
                {
                    controlPoints.get(controlPoints.size() - 1).z = value;
                    return true;
                }
                return false;
            case 40:
                // Knots are appended in stream order, so the order of the group 40 values in the
                // file becomes the knot order.
                knots = knots.add(value);
                return true;
            case 41:
                if (!controlPoints.isEmpty())
                {
                    final HomCoords3D point = controlPoints.get(controlPoints.size() - 1);
                    // Stores the weight in homogeneous form: a point read as (1, 2, 3) followed by
                    // weight 2 becomes x=2, y=4, z=6, w=2, and write divides by w to get (1, 2, 3)
                    // back.
                    if (value != 1)
                    {
                        // A zero weight leaves the coordinates unscaled and only sets w to 0; a
                        // weight of 1 changes nothing because w already starts at 1.
                        if (value != 0)
                        {
                            point.x *= value;
                            point.y *= value;
                            point.z *= value;
                        }
                        point.w = value;
                    }
                    return true;
                }
                return false;
            case 42:
                this.knotTolerance = value;
                return true;
            case 43:
                this.controlPointTolerance = value;
                return true;
            case 44:
                this.fitTolerance = value;
                return true;
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public boolean setGroup(final short groupCode, final short value, final @NotNull DxfReadState readState)
    {
        switch (groupCode)
        {
            case 70:
                // For version 2013 or newer, bits 5 to 8 are split off as the parametrization
                // before the rest becomes the flag mask. Example: 73 gives (73 & 480) >> 5 = 2,
                // which is Uniform, and 73 & ~480 = 9, which is Closed and Planar.
                short intValue = value;
                if (readState.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013))
                {
                    knotParametrization = KnotParametrization.fromInternal((intValue & KNOT_PARAM_MASK) >> KNOT_PARAM_SHIFT);
                    intValue &= ~KNOT_PARAM_MASK;
                }
                flags = SplineFlags.fromInternal(intValue);
                return true;
            case 71:
                degree = value;
                return true;
            case 72:
                // Group 72 carries the knot count; the list only grows through group 40, so the
                // count is not used to size anything.
                if (knots.isEmpty())
                    knots = ExpandableDoubleIndexable.empty();
                return true;
            case 73:
                // Group 73 only pre-sizes the control point list, and only while it is still
                // empty, so points already read are kept.
                if (controlPoints.isEmpty())
                    controlPoints = new ArrayList<>(value);
                return true;
            case 74:
                // A zero fit point count leaves fitPoints null, so a spline without fit data keeps
                // reporting hasFitPoints() as false.
                if (fitPoints == null && value > 0)
                    fitPoints = new ArrayList<>(value);
                return true;
        }
        return super.setGroup(groupCode, value, readState);
    }

    /**
     * Returns the number of knots.
     *
     * @return number of knots
     */
    public int getNumberOfKnots()
    {
        return knots.size();
    }

    /**
     * Returns the number of control points.
     *
     * @return number of control points
     */
    public int getNumberOfControlPoints()
    {
        return controlPoints.size();
    }

    /**
     * Returns the number of fit points.
     *
     * @return number of fit points
     */
    public int getNumberOfFitPoints()
    {
        // A null list counts as zero, so write emits 0 for group 74 when there is no fit data.
        return fitPoints == null ? 0 : fitPoints.size();
    }

    @Override
    @Nullable
    public String getMainAutocadClassName()
    {
        return AUTOCAD_CLASS_NAME;
    }

    public @NotNull EnumBitMask<SplineFlags> getFlags()
    {
        return flags;
    }

    public void setFlags(final @NotNull EnumBitMask<SplineFlags> flags)
    {
        if (!flags.equals(this.flags))
        {
            final EnumBitMask<SplineFlags> oldValue = this.flags;
            // Stores the result of unique16() on the new mask, while the event still reports the
            // argument as passed.
            this.flags = flags.unique16();
            firePropertyChange(PROPERTY_FLAGS, oldValue, flags);
        }
    }

    public @NotNull KnotParametrization getKnotParametrization() {
        return knotParametrization;
    }

    public void setKnotParametrization(final @NotNull KnotParametrization knotParametrization) {
        this.knotParametrization = knotParametrization;
    }

    /**
     * Returns the degree.
     *
     * @return degree.
     */
    @SuppressWarnings("WeakerAccess")
    public short getDegree()
    {
        return degree;
    }

    /**
     * Sets the degree.
     *
     * @param degree new degree
     */
    public void setDegree(final short degree)
    {
        // No event is fired when the degree does not change; the tolerance and tangent setters
        // below follow the same pattern.
        if (degree != this.degree)
        {
            final short oldValue = this.degree;
            this.degree = degree;
            firePropertyChange(PROPERTY_DEGREE, oldValue, degree);
        }
    }

    public double getKnotTolerance()
    {
        return knotTolerance;
    }

    public void setKnotTolerance(final double knotTolerance)
    {
        if (knotTolerance != this.knotTolerance)
        {
            final double oldValue = this.knotTolerance;
            this.knotTolerance = knotTolerance;
            firePropertyChange(PROPERTY_KNOT_TOLERANCE, oldValue, knotTolerance);
        }
    }

    public double getControlPointTolerance()
    {
        return controlPointTolerance;
    }

    public void setControlPointTolerance(final double controlPointTolerance)
    {
        if (controlPointTolerance != this.controlPointTolerance)
        {
            final double oldValue = this.controlPointTolerance;
            this.controlPointTolerance = controlPointTolerance;
            firePropertyChange(PROPERTY_CONTROL_POINT_TOLERANCE, oldValue, controlPointTolerance);
        }
    }

    public double getFitTolerance()
    {
        return fitTolerance;
    }

    public void setFitTolerance(final double fitTolerance)
    {
        if (fitTolerance != this.fitTolerance)
        {
            final double oldValue = this.fitTolerance;
            this.fitTolerance = fitTolerance;
            firePropertyChange(PROPERTY_FIT_POINT_TOLERANCE, oldValue, fitTolerance);
        }
    }

    public @Nullable IVector3D getStartTangent()
    {
        return startTangent;
    }

    public void setStartTangent(final double x, final double y, final double z)
    {
        final Vector3D oldValue = startTangent;
        startTangent = new Vector3D(x, y, z);
        // A new vector is stored on every call, but listeners hear about it only when the
        // components differ from the previous tangent.
        if (!TrafoUtil.equals(oldValue, startTangent))
            firePropertyChange(PROPERTY_START_TANGENT, oldValue, startTangent);
    }

    public void setStartTangent(final @Nullable IVector3D startTangent)
    {
        // A null or zero vector clears the tangent, so write omits group 12 and
        // updateFromFitPoints builds the curve without tangents.
        if (startTangent == null || TrafoUtil.equals(startTangent, IVector3D.ZERO))
        {
            if (this.startTangent != null)
            {
                final Vector3D oldValue = this.startTangent;
                this.startTangent = null;
                firePropertyChange(PROPERTY_START_TANGENT, oldValue, null);
            }
        }
        else
            setStartTangent(startTangent.getX(), startTangent.getY(), startTangent.getZ());
    }

    public @Nullable IVector3D getEndTangent()
    {
        return endTangent;
    }

    public void setEndTangent(final double x, final double y, final double z)
    {
        final Vector3D oldValue = endTangent;
        endTangent = new Vector3D(x, y, z);
        if (!TrafoUtil.equals(oldValue, endTangent))
            firePropertyChange(PROPERTY_END_TANGENT, oldValue, endTangent);
    }

    public void setEndTangent(final @Nullable IVector3D endTangent)
    {
        if (endTangent == null || TrafoUtil.equals(endTangent, IVector3D.ZERO))
        {
            if (this.endTangent != null)
            {
                final Vector3D oldValue = this.endTangent;
                this.endTangent = null;
                firePropertyChange(PROPERTY_END_TANGENT, oldValue, null);
            }
        }
        else
            setEndTangent(endTangent.getX(), endTangent.getY(), endTangent.getZ());
    }

    public @NotNull double[] getKnots()
    {
        return knots.toArray();
    }

    /**
     * Returns the knots.
     *
     * @return immutable indexable.
     */
    public @NotNull DoubleIndexable getKnotValues()
    {
        return knots;
    }

    /**
     * Creates and returns a knot vector for the degree and knots of this data.
     *
     * @return non-null knot vector.
     */
    public @NotNull KnotVector getKnotVector()
    {
        // Built on each call from the current degree and knots, with no wrapping for periodic
        // splines; getNurbsCurve does that wrapping itself.
        return new KnotVector(degree, knots);
    }

    /**
     * Captures the knots reference before the change runs so the event carries the previous and
     * the new value; without listeners the change runs without that bookkeeping.
     */
    private void changeKnots(final @NotNull Runnable change)
    {
        if (getPropertyChangeSupport().hasListeners(PROPERTY_KNOTS))
        {
            final ExpandableDoubleIndexable oldValue = knots;
            change.run();
            firePropertyChange(PROPERTY_KNOTS, oldValue, knots);
        }
        else
            change.run();
    }

    public void setKnots(final @NotNull double... knots)
    {
        changeKnots(() -> this.knots = ExpandableDoubleIndexable.from(knots));
    }

    public void setKnots(final @NotNull DoubleIndexable knots)
    {
        changeKnots(() -> this.knots = ExpandableDoubleIndexable.from(knots));
    }

    public void addKnot(final double knot)
    {
        changeKnots(() -> knots = knots.add(knot));
    }
    public void insertKnot(final int index, final double knot)
    {
        changeKnots(() -> knots = knots.add(index, knot));
    }

    public void removeKnot(final int index)
    {
        changeKnots(() -> knots = knots.remove(index));
    }

    /**
     * Read-only view onto the live list, so it reflects later changes and the HomCoords3D elements
     * themselves remain mutable.
     */
    public @NotNull List<IHomCoords3D> getControlPointList()
    {
        return Collections.unmodifiableList(controlPoints);
    }

    /**
     * Each point is copied, so callers may modify the returned array without affecting the entity.
     */
    public @NotNull HomCoords3D[] getControlPoints()
    {
        final HomCoords3D[] result = new HomCoords3D[controlPoints.size()];
        int index = 0;
        for (final HomCoords3D point : controlPoints) result[index++] = new HomCoords3D(point);
        return result;
    }

    /**
     * Like getControlPointList, this views the live list and copies nothing.
     */
    public @NotNull Indexable<IHomCoords3D> viewControlPoints()
    {
        return Indexable.viewList(controlPoints);
    }

    /**
     * The old list is copied before the change because add, insert and remove modify the same list
     * in place; without the copy the event's old value would already show the new contents.
     */
    private void changeControlPoints(final @NotNull Runnable change)
    {
        if (getPropertyChangeSupport().hasListeners(PROPERTY_CONTROL_POINTS))
        {
            final List<IHomCoords3D> oldValue = new ArrayList<>(getControlPointList());
            change.run();
            firePropertyChange(PROPERTY_CONTROL_POINTS, oldValue, getControlPointList());
        }
        else
            change.run();
    }

    /**
     * Replaces the list with copies of the given points, so later changes to the arguments do not
     * reach the entity.
     */
    public void setControlPoints(final @NotNull IHomCoords3D... controlPoints)
    {
        changeControlPoints(() -> {
            this.controlPoints = new ArrayList<>(controlPoints.length);
            for (final IHomCoords3D point : controlPoints) this.controlPoints.add(new HomCoords3D(point));
        });
    }

    public void addControlPoint(final @NotNull IHomCoords3D controlPoint)
    {
        changeControlPoints(() -> controlPoints.add(new HomCoords3D(controlPoint)));
    }

    public void insertControlPoint(final int index, final @NotNull IHomCoords3D controlPoint)
    {
        changeControlPoints(() -> controlPoints.add(index, new HomCoords3D(controlPoint)));
    }

    public void removeControlPoint(final int index)
    {
        changeControlPoints(() -> controlPoints.remove(index));
    }

    /**
     * True even for an empty list, because only null means there is no fit data.
     */
    public boolean hasFitPoints()
    {
        return fitPoints != null;
    }

    public boolean isClosed()
    {
        return flags.isSet(SplineFlags.Closed);
    }

    /**
     * Returns a converted {@link SplineCurve} instance.
     *
     * @return non-null spline curve instance.
     */
    @Deprecated
    public @NotNull SplineCurve getSplineCurve()
    {
        return getSplineCurve(Transformation3D.IDENTITY);
    }

    /**
     * Returns a converted {@link SplineCurve} instance
     * transformed with the given transformation
     * (the transformation is applied to the control
     * points).
     *
     * @param transformation the transformation to apply.
     * @return non-null spline curve.
     */
    @Deprecated
    public @NotNull SplineCurve getSplineCurve(final @NotNull Transformation3D transformation)
    {
        // Wraps a closed periodic spline the same way getNurbsCurve does, but into a SplineCurve
        // and keeping the weights of the transformed homogeneous points.
        ExpandableDoubleIndexable theKnots = knots;
        final List<HomCoords3D> theControlPoints = new ArrayList<>(controlPoints.size() + degree);
        for (HomCoords3D point : controlPoints) theControlPoints.add(transformation.mult(point));
        // Wrapping applies only when both Periodic and Closed are set and there is exactly one
        // more knot than there are control points.
        if (getFlags().isSetAll(SplineFlags.Periodic, SplineFlags.Closed) && knots.size() >= degree && knots.size() == controlPoints.size() + 1)
        {
            final double first = knots.get(0);
            final double last = knots.gyt(-1);
            // The loop appends 2*degree knots, each computed as last + knot(i) - first. Example
            // for degree 3, knots 0..5, first 0 and `last` holding 5: the appended values are 6,
            // 7, 8, 9, 10, and the sixth reads index 6, which is the first appended knot, giving 5
            // + 6 - 0 = 11.
            for (int i = 1; i <= 2*degree; i++) theKnots = theKnots.add(last + theKnots.get(i) - first);
            // Repeating the first degree control points at the end gives, in the example above, 8
            // points for 12 knots, which matches points + degree + 1.
            for (int i = 0; i < degree; i++)
                theControlPoints.add(theControlPoints.get(i));
        }
        return new SplineCurve(degree, theKnots.asCollection(), theControlPoints);
    }

    /**
     * Returns a converted {@link NurbsCurve} instance.
     *
     * @return NURBS curve instance, or {@code null} if knots and control points don't fit together.
     */
    @Nullable
    public BasicNurbsCurve<?,?,?,IPoint3D,IVector3D> getNurbsCurve()
    {
        return getNurbsCurve(Transformation3D.IDENTITY);
    }

    /**
     * Returns a converted {@link NurbsCurve} instance,
     * transformed with the given transformation
     * (the transformation is applied to the control
     * points).
     *
     * @return NURBS curve instance, or {@code null} if knots and control points don't fit together.
     */
    @Nullable
    public BasicNurbsCurve<?,?,?,IPoint3D,IVector3D> getNurbsCurve(final @NotNull Transformation3D transformation)
    {
        // Builds a curve in one of two forms: weights dropped for a non-rational spline,
        // homogeneous points kept for a rational one. Both first apply the transformation to every
        // control point and wrap closed periodic data, and either returns null after logging when
        // the knot vector does not fit the control polygon.
        ExpandableDoubleIndexable theKnots = knots;
        // The Rational flag alone selects the form, so weights stored on a spline without that
        // flag are ignored here.
        if (!flags.isSet(SplineFlags.Rational))
        {
            final List<IPoint3D> theControlPoints = new ArrayList<>(controlPoints.size() + degree);
            // viewOnlyPoint3D is used so that the non-rational point access receives plain 3D
            // points.
            for (final HomCoords3D point : controlPoints) theControlPoints.add(transformation.mult(point.viewOnlyPoint3D()));
            // Same periodic wrapping as in getSplineCurve: 2*degree extra knots and the first
            // degree control points appended again.
            if (getFlags().isSetAll(SplineFlags.Periodic, SplineFlags.Closed) && knots.size() >= degree && knots.size() == controlPoints.size() + 1)
            {
                final double first = knots.get(0);
                final double last = knots.gyt(-1);
                for (int i = 1;
                     i <= 2 * degree;
                     i++)
                    theKnots = theKnots.add(last + theKnots.get(i) - first);
                for (int i = 0; i < degree; i++)
                    theControlPoints.add(theControlPoints.get(i));
            }
            // Only this branch catches IllegalArgumentException from building the knot vector or
            // polygon; the rational branch lets it propagate to the caller.
            try
            {
                final KnotVector theKnotVector = new KnotVector(degree, theKnots);
                final ImmutableControlPolygon<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> theControlPolygon = new ImmutableControlPolygon<>(PointAccess.NON_RATIONAL_3D, theControlPoints);
                // A knot vector that does not match the polygon size falls through to the null
                // result below rather than throwing.
                if (theKnotVector.isValidFor(theControlPolygon))
                    return new ConcreteNurbsCurve<>(theKnotVector, theControlPolygon).canonized();
            }
            catch (final IllegalArgumentException e)
            {
                Debug.error(e);
                // fall through to the error report below
            }
        }
        else
        {
            // Each homogeneous point is transformed as a whole, so the weights travel with the
            // coordinates.
            final List<HomCoords3D> theControlPoints = Types.map(new ArrayList<HomCoords3D>(controlPoints.size() + degree), controlPoints, transformation::mult);
            if (getFlags().isSetAll(SplineFlags.Periodic, SplineFlags.Closed) && knots.size() >= degree && knots.size() == controlPoints.size() + 1)
            {
                final double first = knots.get(0);
                final double last = knots.gyt(-1);
                for (int i = 1;
                     i <= 2 * degree;
                     i++)
                    theKnots = theKnots.add(last + theKnots.get(i) - first);
                for (int i = 0; i < degree; i++)
                    theControlPoints.add(theControlPoints.get(i));
            }
            final KnotVector theKnotVector = new KnotVector(degree, theKnots);
            final ImmutableControlPolygon<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> theControlPolygon = new ImmutableControlPolygon<>(PointAccess.RATIONAL_3D, theControlPoints);
            if (theKnotVector.isValidFor(theControlPolygon))
                return new ConcreteNurbsCurve<>(theKnotVector, theControlPolygon).canonized();
        }
        // Reached for an invalid combination in either branch, and also after a caught exception
        // in the non-rational branch.
        Debug.error("Spline has invalid combination of knots and control points: %0!", this);
        return null;
    }

    /**
     * Returns the fit point data.
     *
     * @return some array or <code>null</code> if there is no fit point data included.
     */
    @Deprecated
    public @Nullable Point3D[] getFitPoints()
    {
        // Stored fit points are used only when there are more of them than control points;
        // otherwise they are computed from the curve. For example, 4 stored fit points against 6
        // control points gives the computed points.
        if (fitPoints != null && fitPoints.size() > controlPoints.size())
        {
            final Point3D[] result = new Point3D[fitPoints.size()];
            int index = 0;
            for (final IPoint3D point : fitPoints) result[index++] = new Point3D(point);
            return result;
        }
        return createFitPoints();
    }

    /**
     * Same choice as getFitPoints, but the stored points come back as a read-only view, not
     * copies.
     */
    public @NotNull List<IPoint3D> getFitPointList()
    {
        if (fitPoints != null && fitPoints.size() > controlPoints.size())
            return Collections.unmodifiableList(fitPoints);
        return calculateFitPoints();
    }

    public void setFitPoints(final @Nullable IPoint3D... fitPoints)
    {
        // The old value is copied only when a listener exists, and setting null on a spline that
        // has no fit data fires nothing.
        boolean listenerCall = getPropertyChangeSupport().hasListeners(PROPERTY_FIT_POINTS);
        final List<IPoint3D> oldValue = listenerCall ? this.fitPoints == null ? null : new ArrayList<>(this.fitPoints) : null;
        if (fitPoints == null)
        {
            if (this.fitPoints == null)
                listenerCall = false;
            else
                this.fitPoints = null;
        }
        else
        {
            // The array is copied into a new list, so later changes to the array do not reach the
            // entity.
            this.fitPoints = new ArrayList<>(fitPoints.length);
            this.fitPoints.addAll(Arrays.asList(fitPoints));
        }
        if (listenerCall)
            firePropertyChange(PROPERTY_FIT_POINTS, oldValue, this.fitPoints == null ? null : Collections.unmodifiableList(this.fitPoints));
    }

    /**
     * Calculates and returns the fit points for the underlying NURBS curve
     * (if possible).
     *
     * @return non-null indexable of calculated points.
     */
    @SuppressWarnings("WeakerAccess")
    public @NotNull Indexable<IPoint3D> calculateFitPoints(final @NotNull FitAccuracy accuracy)
    {
        // Uses the untransformed curve; when the curve cannot be built, the result is empty rather
        // than null.
        final NurbsCurve<?,?,?,IPoint3D,IVector3D> curve = getNurbsCurve();
        return curve != null ? curve.calcFitPoints3D(accuracy) : Indexable.emptyIndexable();
    }

    /**
     * Calculates the fitpoints.
     *
     * @return non-null fitpoint list.
     */
    @SuppressWarnings("WeakerAccess")
    public @NotNull List<IPoint3D> calculateFitPoints()
    {
        // Tolerances of zero or below are replaced by the defaults, so a freshly read spline with
        // 0 in group 44 still yields a usable accuracy.
        return calculateFitPoints(Accuracy.absolute(fitTolerance <= 0 ? DEFAULT_FIT_TOLERANCE : fitTolerance), Accuracy.absolute(knotTolerance <= 0 ? DEFAULT_KNOT_TOLERANCE : knotTolerance));
    }

    public @NotNull List<IPoint3D> calculateFitPoints(final @NotNull Accuracy projectedError, final @NotNull Accuracy parameterError)
    {
        final NurbsCurve<?,?,?,IPoint3D,IVector3D> curve = getNurbsCurve();
        return curve != null ? curve.calcFitPoints3D(projectedError, parameterError).asList() : Collections.emptyList();
    }

    /**
     * Creates the fitpoints for the underlying spline curve.
     *
     * @return non-null array or <code>null</code> of calculation is impossible.
     */
    @Deprecated
    public @Nullable Point3D[] createFitPoints()
    {
        // Same fallback to the defaults as calculateFitPoints().
        return createFitPoints(fitTolerance <= 0 ? DEFAULT_FIT_TOLERANCE : fitTolerance, knotTolerance <= 0 ? DEFAULT_KNOT_TOLERANCE : knotTolerance);
    }

    /**
     * Creates the fitpoints for the underlying spline curve.
     *
     * @param fitTol the maximum distance (error) between the spline and the linear intermediate points.
     * @return non-null array or <code>null</code> of calculation is impossible.
     */
    @Deprecated
    @SuppressWarnings("WeakerAccess")
    public @Nullable Point3D[] createFitPoints(final double fitTol, final double knotTol)
    {
        // Only control points whose toPoint result is not null are counted, which leaves out
        // points that cannot be converted.
        BoundingBox3D box = new BoundingBox3D();

        for (final HomCoords3D point : controlPoints)
        {
            final Point3D includePoint = point.toPoint();
            if (includePoint != null)
                box.add(includePoint);
        }

        // No convertible control point means no valid box, and the result is then an empty array,
        // not null.
        if (!box.isValid())
            return EMPTY_POINT3D_ARRAY;


        final IPoint3D minCorner = box.getMinimalCorner();
        final IPoint3D maxCorner = box.getMaximalCorner();
        // The curve is moved so that the box centre becomes the origin and scaled by half the box
        // diagonal, so fitTol and knotTol act relative to the size of the spline. Example: a box
        // from (0,0,0) to (10,0,0) gives offset (5,0,0) and scale 5.
        Vector3D offset = new Vector3D(0.5*(minCorner.getX() + maxCorner.getX()), 0.5*(minCorner.getY() + maxCorner.getY()), 0.5*(minCorner.getZ() + maxCorner.getZ()));
        double scale = 0.5 * maxCorner.minus(minCorner).length();
        // A degenerate box, such as all control points equal, or a non-finite size falls back to
        // scale 1, so the division by scale below stays finite.
        if (scale == 0 || !MathUtil.isSane(scale))
            scale = 1;
        if (!offset.isSane()) offset.setFrom(ImmutableVector3D.ZERO);
        // t combines a translation by minus the offset with a scaling by 1/scale; back, built
        // below, applies the reverse steps so the returned points are in drawing coordinates
        // again.
        final Transformation3D t = TrafoUtil.createScaling3D(1/scale).mult(TrafoUtil.createTranslation3D(-offset.x, -offset.y, -offset.z));
        @SuppressWarnings("unchecked") final NurbsCurve<?,?,?,IPoint3D,IVector3D> curve = getNurbsCurve(t);
        if (curve != null)
        {
            final Indexable<IPoint3D> fitPoints = curve.calcFitPoints3D(CurveFitAlgorithm.ForwardDifferences, new FitAccuracy(Accuracy.absolute(fitTol), Accuracy.absolute(knotTol)));
            if (isClosed() && fitPoints.get(0).minus(fitPoints.get(fitPoints.size() - 1)).length() > fitTol)
                ;
            // Undoes the normalization: points are scaled by scale and then moved by offset.
            final Transformation3D back = TrafoUtil.createTranslation3D(offset.x, offset.y, offset.z).mult(TrafoUtil.createScaling3D(scale));
            return Types.map(fitPoints, (IPoint3D p) -> new Point3D(back.mult(p))).toArray(new Point3D[0]);
        }
        else
            return null;
    }

    /**
     * Creates the fit points for the underlying spline curve.
     *
     * @param maxIntermediates the maximum intermediate points on the curve.
     * @return non-null {@link Point3D} array.
     */
    @Deprecated
    public Point3D[] createFitPoints(final int maxIntermediates)
    {
        // Relies on the deprecated SplineCurve conversion with the identity transformation.
        final SplineCurve s = getSplineCurve();
        return s.createFitPoints(maxIntermediates);
    }

    public @NotNull List<IPoint3D> calculateFitPoints(final int numIntermediates)
    {
        // At least two points are needed because the step below divides by numIntermediates - 1.
        if (numIntermediates < 2)
            throw new IllegalArgumentException("numPoints has to be at least 2, but is " + numIntermediates);
        NurbsCurve<?,?,?,IPoint3D,IVector3D> nurbs = getNurbsCurve();
        if (nurbs == null)
            return Collections.emptyList();
        List<IPoint3D> result = new ArrayList<>(numIntermediates);
        final de.torrino.geom.Interval interval = nurbs.getParameterInterval();
        // Spreads the points evenly over the parameter range, ends included. Example: an interval
        // from 0 to 4 with 5 points gives h = 1 and parameters 0, 1, 2, 3 and 4.
        final double h = interval.getExtent()/(numIntermediates - 1);
        for (int i = 0; i < numIntermediates; i++)
            result.add(nurbs.calcPoint3D(interval.getStart() + h*i));
        return result;
    }

    @Override
    public void write(final @NotNull ExtendedDxfWriter writer) throws AcException
    {
        // Drawings older than R13 get nothing written for this entity.
        if (getDrawing().isR13orNewer())
        {
            writePreamble(writer, AUTOCAD_CLASS_NAME, true, null);
            // Group 210 is written only for planar splines.
            if (flags.isSet(SplineFlags.Planar))
                writer.write(210, getUpwardDirection());
            // The parametrization bits are cleared before the version-dependent encoding so that
            // stale bits in the mask cannot mix with the new value. For 2013 or newer, Closed and
            // Planar (9) with Uniform (2) give 9 | 2 << 5 = 73, the same value that setGroup
            // splits again. Older versions keep only bits 0 to 4.
            int intFlags = flags.getBitMask().low32() & ~KNOT_PARAM_MASK;
            if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013))
            {
                intFlags |= knotParametrization.getInternalValue() << KNOT_PARAM_SHIFT;
            }
            else
                intFlags &= OLD_FLAGS_MASK;
            writer.writeInt16(70, intFlags);
            writer.writeInt16(71, degree);
            // The counts for groups 72 to 74 come from the current lists, so they match the groups
            // written below.
            writer.writeInt16(72, getNumberOfKnots());
            writer.writeInt16(73, getNumberOfControlPoints());
            writer.writeInt16(74, getNumberOfFitPoints());
            writer.writeFloat(42, knotTolerance);
            writer.writeFloat(43, controlPointTolerance);
            writer.writeFloat(44, fitTolerance, 1e-10);
            writer.write(12, startTangent, null);
            writer.write(13, endTangent, null);
            final PrimitiveIterator.OfDouble k = knots.doubleIterator();
            while (k.hasNext())
                writer.writeFloat(40, k.nextDouble());
            // Rational control points are written as plain coordinates, divided by w, followed by
            // the weight in group 41; non-rational points are written as stored, with no weight
            // group.
            final boolean isRational = flags.isSet(SplineFlags.Rational);
            for (final HomCoords3D point : controlPoints)
            {
                if (isRational)
                {
                    // When w is 0 only group 41 is written for that point.
                    if (point.w != 0)
                    {
                        writer.writeFloat(10, point.x/ point.w);
                        writer.writeFloat(20, point.y/ point.w);
                        writer.writeFloat(30, point.z/ point.w);
                    }
                    writer.writeFloat(41, point.w);
                }
                else
                {
                    writer.writeFloat(10, point.x);
                    writer.writeFloat(20, point.y);
                    writer.writeFloat(30, point.z);
                }
            }
            // Fit points follow all control points, each one written as a single point value under
            // group 11.
            if (fitPoints != null)
            for (final IPoint3D point : fitPoints)
                writer.write(11, point);
        }
    }

    @Override
    public void addBounds(final @NotNull VariableBounds3D bounds, final @NotNull Transformation3D transformation, final @NotNull RayBoundsHandling rayBoundsHandling, final boolean include)
    {
        // Bounds come from the coarse protoline, not from the control points; if no protoline can
        // be built, nothing is added to bounds.
        final Transformation3D t = transformWithArbitraryAxisTransformation(transformation);
        final ProtoLine protoLine = toProtoLine();
        if (protoLine != null)
            protoLine.addContinuousBounds(bounds, t);
    }

    @Override
    public void collectProperties(final @NotNull Consumer<PropertyInfo> infProcessor)
    {
        super.collectProperties(infProcessor);
        StringBuilder stb = new StringBuilder();
        boolean rational = false;
        // Builds one summary line such as open or closed followed by the names of the Rational,
        // Periodic, Planar and Linear flags that are set, separated by slashes.
        String flagString = I18n.getString(flags.isSet(SplineFlags.Closed) ? "valPOLY_CLOSED" : "valPOLY_OPEN");
        stb.append(flagString);
        rational = flags.isSet(SplineFlags.Rational);
        if (rational)
            stb.append(" / ").append(I18n.getString("valSPLINE_RATIONAL"));
        if (flags.isSet(SplineFlags.Periodic))
            stb.append(" / ").append(I18n.getString("valSPLINE_PERIODIC"));
        if (flags.isSet(SplineFlags.Planar))
            stb.append(" / ").append(I18n.getString("valSPLINE_PLANAR"));
        if (flags.isSet(SplineFlags.Linear))
            stb.append(" / ").append(I18n.getString("valSPLINE_LINEAR"));

        // Each entry carries the group codes it came from, so parametrization and type both refer
        // to group 70.
        infProcessor.accept(ObjectPropertyInfo.get("infSPLINEtype", stb.toString(), new int[] {70}));
        infProcessor.accept(ObjectPropertyInfo.get("infSPLINEparametrization", getKnotParametrization(), new int[] {70}));
        infProcessor.accept(ObjectPropertyInfo.get("infSPLINEdegree", degree, new int[] {71}));
        infProcessor.accept(ObjectPropertyInfo.get("infSPLINEknotTolerance", knotTolerance, new int[] {42}));
        infProcessor.accept(ObjectPropertyInfo.get("infSPLINEctrlTolerance", controlPointTolerance, new int[] {43}));
        infProcessor.accept(ObjectPropertyInfo.get("infSPLINEfitTolerance", fitTolerance, new int[] {44}));
        if (startTangent != null)
            infProcessor.accept(ObjectPropertyInfo.get("infSPLINEstartTangent", startTangent, 12));
        if (endTangent != null)
            infProcessor.accept(ObjectPropertyInfo.get("infSPLINEendTangent", endTangent, 13));
        // Knots are numbered from 1 in list order.
        if (knots !=  null)
        {
            int index = 0;
            for (final Double knot : knots)
                infProcessor.accept(ObjectPropertyInfo.get("infSPLINEknot", new Object[] { ++index }, knot, new int[] {40}));
        }
        if (controlPoints != null)
        {
            int index = 0;
            // Rational control points are shown in homogeneous form with the weight mapped to
            // group 41; others are converted by toPoint and mapped to the three coordinate groups
            // only.
            if (rational)
            {
                int[] mapping = new int[] {10, 20, 30, 41};
                for (final HomCoords3D controlPoint : controlPoints)
                    infProcessor.accept(ObjectPropertyInfo.get("infSPLINEctrl", new Object[] { ++index }, controlPoint, mapping));
            }
            else
            {
                int[] mapping = new int[] {10, 20, 30};
                // The mapping array lists the group codes for x, y and z in that order.
                for (final HomCoords3D controlPoint : controlPoints)
                    infProcessor.accept(ObjectPropertyInfo.get("infSPLINEctrl", new Object[] { ++index }, controlPoint.toPoint(), mapping));
            }
        }
        if (fitPoints !=  null)
        {
            int index = 0;
            int[] mapping = new int[] {11, 21, 31};
            for (final IPoint3D fitPoint : fitPoints)
                infProcessor.accept(ObjectPropertyInfo.get("infSPLINEfit", new Object[] { ++index }, fitPoint, mapping));
        }
    }

    /**
     * Uses the coarse protoline accuracies and returns null when no points result, for example
     * when there are no knots or control points and no fit points.
     */
    public @Nullable ProtoLine3D toProtoLine()
    {
        final List<IPoint3D> points = calculateProtolineFitPoints();
        if (!points.isEmpty())
            return toProtoLine3D(Countable.viewCollection(points));
        else
            return null;
    }

    private @NotNull ProtoLine3D toProtoLine3D(final @NotNull Countable<IPoint3D> points)
    {
        // The upward direction is passed only for planar splines; otherwise the protoline gets
        // null.
        final ProtoLine3D protoLine3D = new ProtoLine3D(points.size(), getFlags().isSet(SplineFlags.Planar) ? getUpwardDirection() : null);
        for (final IPoint3D point : points)
            protoLine3D.addVertex(point);
        // Closing happens after all vertices are added, so the closing segment runs from the last
        // point back to the first.
        if (isClosed()) protoLine3D.close();
        return protoLine3D;
    }

    /**
     * Creates a {@link ProtoLine3D} based on this spline
     * segmented based on the provided accuracy.
     *
     * @param accuracy accuracy to segment the spline
     * @return non-null protoline instance
     */
    @Deprecated
    public @NotNull ProtoLine3D createProtoLine(final @NotNull Accuracy accuracy)
    {
        return createProtoLine(new FitAccuracy(accuracy));
    }

    /**
     * Creates a {@link ProtoLine3D} based on this spline
     * segmented based on the provided accuracy.
     *
     * @param accuracy accuracy to segment the spline
     *                 if not given, uses the spline segments
     *                 value from the drawing header
     * @return non-null protoline instance
     */
    public @NotNull ProtoLine3D createProtoLine(final @Nullable FitAccuracy accuracy)
    {
        // A curve that cannot be built yields an empty protoline, never null.
        NurbsCurve<?,?,?,IPoint3D,IVector3D> nurbs = getNurbsCurve();
        if (nurbs == null)
            return new ProtoLine3D();
        // Without an accuracy, the spline segment count from the drawing header decides the
        // resolution.
        final FitAccuracy accuracyOrDefault = accuracy == null ? new FitAccuracy(getDrawing().requireHeader().getCurrentSplineSegments()) : accuracy;
        final Indexable<IPoint3D> points = nurbs.calcFitPoints3D(accuracyOrDefault);
        if (points.isEmpty())
            return new ProtoLine3D();
        return toProtoLine3D(points);
    }

    /**
     * Returns the fit point data for the protoline creation process.
     * This is similar to {@link #getFitPoints()},
     * but returns other data if the data doesn't look very good.
     *
     * @return an array containing the fit points
     */
    @Deprecated
    public @Nullable IPoint3D[] getProtolineFitPoints()
    {
        IPoint3D[] result = null;
        // With no knots or no control points no curve can be built, so stored fit points are the
        // only usable data.
        if (knots.isEmpty() || controlPoints.isEmpty())
        {
            // the data is not very good: there are no knots or no controlPoints
            if (fitPoints != null && !fitPoints.isEmpty())
                result = fitPoints.toArray(EMPTY_POINT_ARRAY);
        }
        else
        {
            // check if the fitTolerance or the knotTolerance are
            // too low to create a good polygon
            final double baseFitTolerance = MIN_PROTOLINE_FIT_TOLERANCE;
            final double baseKnotTolerance = MIN_PROTOLINE_KNOT_TOLERANCE;
            // Raises each tolerance to at least the protoline minimum: a stored fit tolerance of
            // 1e-10 becomes 1e-2, and zero or negative values also use the minimum.
            final double actualFitTolerance = fitTolerance <= 0 ? baseFitTolerance : Math.max(baseFitTolerance, fitTolerance);
            final double actualKnotTolerance = knotTolerance <= 0 ? baseKnotTolerance : Math.max(baseKnotTolerance, knotTolerance);
            result = createFitPoints(actualFitTolerance, actualKnotTolerance);
        }
        return result;
    }

    public @NotNull List<IPoint3D> calculateProtolineFitPoints()
    {
        List<IPoint3D> result = null;
        // Unlike getProtolineFitPoints, the curve path here uses the relative protoline accuracies
        // directly and ignores the stored tolerances.
        if (knots.isEmpty() || controlPoints.isEmpty())
        {
            // the data is not very good: there are no knots or no controlPoints
            if (fitPoints != null && !fitPoints.isEmpty())
                result = Collections.unmodifiableList(fitPoints);
        }
        else
            result = calculateFitPoints(MIN_PROTOLINE_FIT_ACCURACY, MIN_PROTOLINE_KNOT_ACCURACY);
        return result == null ? Collections.emptyList() : result;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState readState)
    {
        // A spline given only by fit points gets its knots and control points computed here, and
        // that only succeeds for a parametrization with a cubic type.
        if (controlPoints.isEmpty())
            updateFromFitPoints();
        // Planarity is recomputed when the file did not claim it, and updateFromFitPoints may
        // already have done the same.
        if (!flags.isSet(SplineFlags.Planar))
            updatePlanar();
        return super.finishRead(readState);
    }

    @Override
    public @NotNull Transformation3D getBasicInsertionTransformation()
    {
        return Transformation3D.IDENTITY;
    }

    /**
     * Update from fit points.
     *
     * @return true if done.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean updateFromFitPoints()
    {
        // Returns false and changes nothing for the Custom parametrization, which has no cubic
        // type, for missing fit data, or for fewer than two fit points.
        final CubicKnotParametrizationType parametrizationType = knotParametrization.getKnotParametrizationType();
        if (parametrizationType == null || fitPoints == null || fitPoints.size() < 2)
            return false;

        final Vector3D startTangent = this.startTangent;
        final Vector3D endTangent = this.endTangent;
        // Tangents are used only when both exist and have non-zero length; a single tangent is
        // ignored.
        final boolean hasTangents = this.startTangent != null && this.startTangent.lengthSquared() != 0 && this.endTangent != null && this.endTangent.lengthSquared() != 0;
        final NurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> theCurve = hasTangents
            ? parametrizationType.toNurbs(fitPoints, startTangent, endTangent)
            : parametrizationType.toNurbs(fitPoints);

        // Knots and control points are both replaced by the fitted curve's data, so earlier knots
        // and control points are discarded.
        knots = ExpandableDoubleIndexable.from(theCurve.getKnotVector());
        final PointAccess<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> pointAccess = theCurve.getPointAccess();
        controlPoints.clear();
        // Points are converted to homogeneous coordinates through the curve's own point access, so
        // they enter the list in the stored weighted form.
        Types.map(controlPoints, theCurve.getControlPolygon(), point -> new HomCoords3D(pointAccess.toHom3D(point)));
        // Refreshes Planar because the new control points may lie in a plane of constant z.
        updatePlanar();

        return true;
    }

    /**
     * Sets Planar when every control point has the z of the first point and weight 1, and clears
     * it otherwise. An empty list leaves the flags untouched. Only the flag changes; no event is
     * fired.
     */
    public void updatePlanar()
    {
        if (!controlPoints.isEmpty())
        {
            final double testZ = controlPoints.get(0).getZ();
            for (final HomCoords3D controlPoint : controlPoints)
            {
                // Exact comparisons are used, so a z differing by rounding alone clears the flag.
                if (controlPoint.z != testZ || controlPoint.w != 1)
                {
                    this.flags = this.flags.clear(SplineFlags.Planar);
                    return;
                }
            }
            this.flags = this.flags.set(SplineFlags.Planar);
        }
    }

    @Override
    public void translate(final double dx, final double dy, final double dz) throws AcException
    {
        // A zero offset returns early, so no events are fired.
        if (dx == 0 && dy == 0 && dz == 0)
            return;
        if (this.controlPoints != null)
        {
            // Control points are moved in place, so the old value must be copied with
            // getControlPoints before the loop; otherwise the event would report the moved points
            // twice.
            if (getPropertyChangeSupport().hasListeners(PROPERTY_CONTROL_POINTS))
            {
                final HomCoords3D[] oldValue = getControlPoints();
                for (final HomCoords3D controlPoint : this.controlPoints)
                    controlPoint.translateBy(dx, dy, dz);
                firePropertyChange(PROPERTY_CONTROL_POINTS, Types.asList(oldValue), getControlPointList());
            }
            else
            {
                for (final HomCoords3D controlPoint : this.controlPoints)
                    controlPoint.translateBy(dx, dy, dz);
            }
        }
        if (this.fitPoints != null)
        {
            final ImmutableVector3D delta = new ImmutableVector3D(dx, dy, dz);
            if (getPropertyChangeSupport().hasListeners(PROPERTY_FIT_POINTS))
            {
                // Fit points are replaced by a new list of shifted points, so the previous list
                // reference can serve as the old value without a copy.
                final List<IPoint3D> oldValue = this.fitPoints;
                this.fitPoints = Types.map(new ArrayList<>(this.fitPoints.size()), this.fitPoints,
                        (IPoint3D point) -> point.plus(delta));
                firePropertyChange(PROPERTY_FIT_POINTS, oldValue, Collections.unmodifiableList(this.fitPoints));
            }
            else
            {
                this.fitPoints = Types.map(new ArrayList<>(this.fitPoints.size()), this.fitPoints,
                        (IPoint3D point) -> point.plus(delta));
            }
        }
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity()
    {
        return MissingSeverity.Substantial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg()
    {
        return getBasicPrivacyLeakFlagsDwg().set(PrivacyLeakFlags.ComplexShape);
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf()
    {
        return getBasicPrivacyLeakFlagsDxf().set(PrivacyLeakFlags.ComplexShape);
    }

    public enum SplineFlags implements BitFlag
    {
        /**
         * Each constant's number is the bit position within the 16-bit group 70 mask, so Closed is
         * 1, Planar is 8 and UseKnotParameter is 1024.
         */
        Closed(0),
        Periodic(1),
        Rational(2),
        Planar(3),
        Linear(4),
        ControlFrameShow(9),
        UseKnotParameter(10)
        ;

        /**
         * All BitFlag operations delegate to this single-bit flag for the constant's bit position.
         */
        private final @NotNull BitFlag flag;

        SplineFlags(final int bitNumber)
        {
            flag = SimpleBitFlag.get(bitNumber);
        }

        @Override
        public boolean isSetIn(@NotNull BitMask flags)
        {
            return flag.isSetIn(flags);
        }

        @Override
        public @NotNull BitMask setIn(@NotNull BitMask flags)
        {
            return flag.setIn(flags);
        }

        @Override
        public @NotNull BitMask clearIn(@NotNull BitMask flags)
        {
            return flag.clearIn(flags);
        }

        /**
         * Returns the non-null {@link EnumBitMask} instance
         * for the given bit mask value.
         *
         * @param mask the bit mask value.
         * @return non-null enum bit mask.
         */
        public static @NotNull EnumBitMask<SplineFlags> fromInternal(final int mask)
        {
            // Interprets the mask as 16 bits, which matches the 16-bit integer written for group
            // 70.
            return EnumBitMask.get16(mask, SplineFlags.class);
        }
        /**
         * An empty bit mask.
         */
        public static final EnumBitMask<SplineFlags> NONE = EnumBitMask.NONE16.cast(SplineFlags.class);
    }

    /**
     * Parametrization types for knots.
     */
    public enum KnotParametrization
    {
        /**
         * Chord length parametrization
         */
        Chord(0, CubicKnotParametrizationType.Chord),
        /**
         * Square root parametrization
         */
        SquareRoot(1, CubicKnotParametrizationType.SquareRoot),
        /**
         * Uniform parametrization
         */
        Uniform(2, CubicKnotParametrizationType.Uniform),
        /**
         * Custom parametrization
         */
        Custom(15, null)
        ;

        /**
         * The value stored in bits 5 to 8 of group 70; Custom uses 15, the largest value those
         * four bits hold.
         */
        private final int internalValue;
        private final @Nullable CubicKnotParametrizationType parametrization;

        KnotParametrization(final int internalValue, final @Nullable CubicKnotParametrizationType parametrization)
        {
            this.internalValue = internalValue;
            this.parametrization = parametrization;
        }

        public int getInternalValue()
        {
            return internalValue;
        }

        @Deprecated
        public @Nullable SplineCurve.CubicKnotParametrization getParametrization()
        {
            return parametrization == null ? null : parametrization.getOldParametrization();
        }

        public @Nullable CubicKnotParametrizationType getKnotParametrizationType() {
            return parametrization;
        }

        /**
         * Inverse of getInternalValue for the four known values; any other value logs a warning
         * and falls back to Chord, so reading continues.
         */
        public static @NotNull KnotParametrization fromInternal(final int value)
        {
            switch (value)
            {
                case 0: return Chord;
                case 1: return SquareRoot;
                case 2: return Uniform;
                case 15: return Custom;
            }
            Debug.warn("Unknown knot parameter value: %0", value);
            return Chord;
        }
    }
}
