/*
 * Keeps a spline entity's flags, degree, tolerances, end tangents, knots, homogeneous control
 * points and optional fit points. While reading, onShort and onDouble fill these from group codes,
 * and the coordinate and weight codes edit the most recently added point; visitTable writes them
 * back in a matching order. Scalar, flag and tangent setters fire a property change only when the
 * value differs, while knot and control point changes go through setter objects run by runAndFire
 * methods that snapshot old data only when listeners exist. For display and bounds, getCurvePoints
 * approximates the curve in a normalized space through createTransformedData, or falls back to the
 * fit points, and createPath, drawWithMode and collect build on that.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import de.torrino.autocad.DatabaseHandler;
import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.i18n.I18n;

import unnamed.BSplineCurve;
import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.Collections2;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.HomogeneousPoint3D;
import unnamed.NumberUtil;
import unnamed.ArcLengthMethod;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.Point32;
import unnamed.ReadContext;
import unnamed.Settings;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vec3;
import unnamed.Vector3;

/**
 * A <code>Spline</code> - a smooth curve defined by control 
 * and/or fit points
 *
 */
public class Spline extends AcadEntity<Spline>
{
    /**
     * Zero-length result that approximate returns when no control point yields a usable bounding
     * box; being empty, one shared instance serves every call.
     */
    private static final Vector3[] EMPTY = {};

    /**
     * Lower bound for the deviation that getCurvePoints passes to approximate, read once at class
     * load from the ac.spline.precision setting with 0.01 as fallback.
     */
    public static final double DEFAULT_PRECISION;

    /**
     * Lower bound for the segment length that getCurvePoints passes to approximate; it is the
     * reciprocal of the ac.spline.segments setting, so the fallback of 20 gives 1/20 = 0.05.
     */
    public static final double DEFAULT_SEGMENT_TOLERANCE;

    static
    {
        DEFAULT_PRECISION = Settings.getDouble("ac.spline.precision", 0.01);
        DEFAULT_SEGMENT_TOLERANCE = 1./Settings.getInt("ac.spline.segments", 20);
    }

    /**
     * Starts as the empty flag set; onShort code 70 and setFlags replace it as a whole, and
     * updatePlanarFlag stores the result of with or without.
     */
    private EnumFlags<SplineFlag> flags = SplineFlag.FLAG_SET;
    private short degree;
    private double knotTolerance;
    private double controlPointTolerance;
    private double fitPointTolerance;
    private Point32 startTangent;
    private Point32 endTangent;

    /**
     * Package-private so KnotsSetter and ControlPointsSetter can replace these lists directly;
     * getKnotCount and getControlPointCount, and with them the counts visitTable writes, come from
     * the list sizes.
     */
    List<Double> knots;
    List<HomogeneousPoint3D> controlPoints;
    /**
     * Stays null until code 74 with a positive count, code 11 or setFitPoints creates it; null
     * means no fit points, and getFitPointCount reports 0 for it.
     */
    private List<Point2> fitPoints;

    /**
     * Chord until onShort reads code 70 for a target that supports knot parameters, or
     * setKnotParameterization changes it; fitFromFitPoints takes its interpolation method from
     * this value.
     */
    private KnotParameterization parameterization = KnotParameterization.Chord;

    /**
     * The defaults set here, degree 3 and the three tolerances, stay in effect for any value the
     * file does not supply; the fit point tolerance of 1e-10 is the same value visitTable passes
     * alongside code 44.
     */
    public Spline(final Document document)
    {
        super(document);
        degree = 3;
        knotTolerance = 1e-07;
        controlPointTolerance = 1e-07;
        fitPointTolerance = 1e-10;
        knots = new ArrayList<Double>();
        controlPoints = new ArrayList<HomogeneousPoint3D>();
    }

    @Override
    protected void copyFrom(DbObject<?> other, CopyContext context)
    {
        super.copyFrom(other, context);
        Spline o = (Spline)other;
        flags = o.flags;
        degree = o.degree;
        knotTolerance = o.knotTolerance;
        controlPointTolerance = o.controlPointTolerance;
        fitPointTolerance = o.fitPointTolerance;
        // Tangents and control points are copied into new objects so later in-place edits, such as
        // onDouble changing the last point's y or z, cannot reach the source spline; knots are
        // Double values and need only a new list.
        startTangent = o.startTangent == null ? null : new Point32(o.startTangent);
        endTangent = o.endTangent == null ? null : new Point32(o.endTangent);
        knots = new ArrayList<Double>(o.knots);
        controlPoints = new ArrayList<HomogeneousPoint3D>(o.controlPoints.size());
        for (HomogeneousPoint3D v : o.controlPoints)
        {
            controlPoints.add(new HomogeneousPoint3D(v));
        }
        // Each fit point goes through FitPointCopier, whose apply returns getCopy() of the point,
        // into a new ArrayList sized to the source list; a null source list stays null.
        fitPoints = o.fitPoints == null ? null : Collections2.transform(new ArrayList<Point2>(o.fitPoints.size()), o.fitPoints, new FitPointCopier(this));
        parameterization = o.parameterization;
    }

    @Override
    protected Spline newCopy(Document document)
    {
        // Returns a blank spline carrying only the constructor defaults; copyFrom is what carries
        // the source's data over.
        return new Spline(document);
    }

    @Override
    protected boolean isSupported(de.torrino.autocad.DrawingVersion prop)
    {
        return false;
    }

    @Override
    public boolean onDouble(final short code, final double value, final ReadContext context)
    {
        HomogeneousPoint3D last;
        switch (code)
        {
            // Code 10 always begins a new control point built from x alone; the codes 20, 30 and
            // 41 that follow edit this last point, so they must arrive after their 10.
            case 10:
                controlPoints.add(new HomogeneousPoint3D(value, 0d, 0d));
                return true;
            case 11:
                // The list is created here as a LinkedList only when code 74 did not presize it;
                // each code 11 appends a Point3 with only x set, which codes 21 and 31 complete.
                if (fitPoints == null)
                {
                    fitPoints = new LinkedList<Point2>();
                }
                fitPoints.add(new Point3(value, 0, 0));
                return true;
            case 12:
            case 22:
            case 32:
                // Codes 12, 22 and 32 each set one coordinate of the start tangent, on the axis
                // Coords.axisOf picks from the code; whichever arrives first creates the tangent,
                // so their order among each other does not matter.
                if (startTangent == null)
                {
                    startTangent = new Point32();
                }
                startTangent.setCoordinate(Coords.axisOf(code), value);
                return true;
            case 13:
            case 23:
            case 33:
                if (endTangent == null)
                {
                    endTangent = new Point32();
                }
                endTangent.setCoordinate(Coords.axisOf(code), value);
                return true;
            case 20:
                // Codes 20, 30 and 41 return false when no control point exists yet, without
                // passing the code on to the superclass.
                if (!controlPoints.isEmpty())
                {
                    controlPoints.get(controlPoints.size() - 1).y = value;
                    return true;
                }
                return false;
            case 21:
            case 31:
                // Codes 21 and 31 replace the last fit point with the point
                // Coords.withPoint3DCoordinate builds from it, the code and the value, rather than
                // editing it in place; without a fit point they are rejected.
                if (fitPoints == null || fitPoints.isEmpty())
                {
                    return false;
                }
                int index = fitPoints.size() - 1;
                fitPoints.set(index, Coords.withPoint3DCoordinate(fitPoints.get(index), code, value));
                return true;
            case 30:
                if (!controlPoints.isEmpty())
                {
                    controlPoints.get(controlPoints.size() - 1).z = value;
                    return true;
                }
                return false;
            case 40:
                // Knots are appended in the order read, so the file's knot sequence is kept as it
                // is.
                knots.add(value);
                return true;
            case 41:
                // A weight other than one is multiplied into the coordinates, so points are kept
                // in homogeneous form; for example (2,4,6) with weight 0.5 becomes (1,2,3).
                // visitTable divides the weight out again.
                if (!controlPoints.isEmpty())
                {
                    last = controlPoints.get(controlPoints.size() - 1);
                    // A weight of exactly 1 leaves both the coordinates and w as they are, so
                    // unweighted points are not touched.
                    if (value != 1)
                    {
                        // a zero weight is only stored, scaling makes no sense
                        if (value != 0.)
                        {
                            last.x *= value;
                            last.y *= value;
                            last.z *= value;
                        }
                        last.w = value;
                    }
                    return true;
                }
                return false;
            case 42:
                // Codes 42 to 44 overwrite the tolerances directly; unlike the setters, no
                // property change event is fired here.
                knotTolerance = value;
                return true;
            case 43:
                controlPointTolerance = value;
                return true;
            case 44:
                fitPointTolerance = value;
                return true;
        }
        // Other codes go to the superclass handler, whose result is returned.
        return super.onDouble(code, value, context);
    }

    @Override
    public boolean onShort(final short code, short value, ReadContext context)
    {
        switch (code)
        {
            case 70:
                // Bits 5 to 8 (mask 0x1e0) are cleared from the flags only when the target
                // supports knot parameters; otherwise they stay in the flag set.
                if (context.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.KNOT_PARAMETER))
                {
                    // For a raw value of 0x41, (0x41 & 0x1e0) >> 5 is 2, giving Uniform, and the
                    // flags are built from 0x01; a raw value with all of 0x1e0 set yields 15,
                    // which is Custom.
                    parameterization = KnotParameterization.fromValue((value & 0x1e0) >> 5);
                    value &= ~0x1e0;
                }
                flags = SplineFlag.fromBits(value);
                return true;
            case 71:
                // The degree is stored as read, without a property change event.
                degree = value;
                return true;
            case 72:
                // Codes 72 and 73 only presize the lists when nothing has been read into them yet;
                // the counts themselves are not kept, and the sizes written back later come from
                // the lists.
                if (knots.isEmpty())
                {
                    knots = new ArrayList<Double>(value);
                }
                return true;
            case 73:
                if (controlPoints.isEmpty())
                {
                    controlPoints = new ArrayList<HomogeneousPoint3D>(value);
                }
                return true;
            case 74:
                // A fit point count of zero leaves fitPoints null, so getFitPointCount and
                // visitTable treat the spline as having no fit points.
                if (fitPoints == null && value > 0)
                {
                    fitPoints = new ArrayList<Point2>(value);
                }
                return true;
        }
        return super.onShort(code, value, context);
    }

    public int getKnotCount()
    {
        return knots.size();
    }

    public int getControlPointCount()
    {
        return controlPoints.size();
    }

    public int getFitPointCount()
    {
        return fitPoints == null ? 0 : fitPoints.size();
    }

    @Override
    public <S> void accept(final EntityTypes<S> processor, final S state)
    {
        processor.visit(this, state);
    }

    @Override
    public void render(final EntityVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbSpline";
    }

    public EnumFlags<SplineFlag> getFlags()
    {
        return flags;
    }

    public void setFlags(EnumFlags<SplineFlag> newFlags)
    {
        // The flags are immutable, so the caller's object is stored as it is.
        if (!newFlags.equals(flags))
        {
            // The event is fired after the field already holds the new set, so listeners calling
            // getFlags see the new value.
            final EnumFlags<SplineFlag> oldFlags = flags;
            flags = newFlags;
            firePropertyChange("AC.SPLINE.flags", oldFlags, newFlags);
        }
    }

    public KnotParameterization getKnotParameterization()
    {
        return parameterization;
    }

    public void setKnotParameterization(KnotParameterization parameterization)
    {
        this.parameterization = parameterization;
    }

    public void setDegree(final short degree)
    {
        // The comparison is exact, so setting the current degree again fires nothing.
        if (degree != this.degree)
        {
            final short oldDegree = this.degree;
            this.degree = degree;
            firePropertyChange("AC.SPLINE.degree", oldDegree, degree);
        }
    }

    public void setKnotTolerance(final double knotTolerance)
    {
        // An exactly equal tolerance fires nothing; there is no tolerance in this comparison
        // itself.
        if (knotTolerance != this.knotTolerance)
        {
            final double oldKnotTolerance = this.knotTolerance;
            this.knotTolerance = knotTolerance;
            firePropertyChange("AC.SPLINE.knotTolerance", oldKnotTolerance, knotTolerance);
        }
    }

    public void setControlPointTolerance(final double controlPointTolerance)
    {
        if (controlPointTolerance != this.controlPointTolerance)
        {
            final double oldControlPointTolerance = this.controlPointTolerance;
            this.controlPointTolerance = controlPointTolerance;
            firePropertyChange("AC.SPLINE.controlPointTolerance", oldControlPointTolerance, controlPointTolerance);
        }
    }

    public void setFitPointTolerance(final double fitPointTolerance)
    {
        if (fitPointTolerance != this.fitPointTolerance)
        {
            final double oldFitPointTolerance = this.fitPointTolerance;
            this.fitPointTolerance = fitPointTolerance;
            firePropertyChange("AC.SPLINE.fitPointTolerance", oldFitPointTolerance, fitPointTolerance);
        }
    }

    public void setStartTangent(final double x, final double y, final double z)
    {
        // A new Point32 is stored on every call even when the coordinates are unchanged;
        // Transforms.equals3D then decides whether listeners are told.
        final Point32 oldStartTangent = startTangent;
        startTangent = new Point32(x, y, z);
        if (!Transforms.equals3D(oldStartTangent, startTangent))
        {
           firePropertyChange("AC.SPLINE.startTangent", oldStartTangent, startTangent);
        }
    }

    public void setStartTangentVector(final Vec3 tangent)
    {
        // A null or zero-length vector clears the tangent instead of storing it, which agrees with
        // fitFromFitPoints treating a zero tangent as absent; the clearing event fires only if a
        // tangent was set.
        if (tangent != null && !Transforms.equals3D(tangent, Vec3.ZERO))
        {
            setStartTangent(tangent.getX(), tangent.getY(), tangent.getZ());
        }
        else if (startTangent != null)
        {
            final Point32 oldStartTangent = startTangent;
            startTangent = null;
            firePropertyChange("AC.SPLINE.startTangent", oldStartTangent, null);
        }
    }

    public void setEndTangent(final double x, final double y, final double z)
    {
        final Point32 oldEndTangent = endTangent;
        endTangent = new Point32(x, y, z);
        if (!Transforms.equals3D(oldEndTangent, endTangent))
        {
            firePropertyChange("AC.SPLINE.endTangent", oldEndTangent, endTangent);
        }
    }

    public void setEndTangentVector(final Vec3 tangent)
    {
        // Same rules as setStartTangentVector, applied to the end tangent.
        if (tangent != null && !Transforms.equals3D(tangent, Vec3.ZERO))
        {
            setEndTangent(tangent.getX(), tangent.getY(), tangent.getZ());
        }
        else if (endTangent != null)
        {
            final Point32 oldEndTangent = endTangent;
            endTangent = null;
            firePropertyChange("AC.SPLINE.endTangent", oldEndTangent, null);
        }
    }

    public double[] getKnots()
    {
        // Converts the Double list to a double array on each call; runAndFireKnots uses it for
        // both the old and the new snapshot.
        return Collections2.toPrimitiveArray(knots);
    }

    private void runAndFireKnots(final Runnable setter)
    {
        // The old knots are converted only when someone listens for the knots property, so the
        // case without listeners skips the conversion; the snapshot must be taken before
        // setter.run replaces the list.
        if (getPropertyChangeSupport().hasListeners("AC.SPLINE.knots"))
        {
            final double[] oldKnots = getKnots();
            setter.run();
            firePropertyChange("AC.SPLINE.knots", oldKnots, getKnots());
        }
        else
        {
            setter.run();
        }
    }

    public void setKnots(final double... knots)
    {
        // KnotsSetter carries the array into runAndFireKnots so the same snapshot-and-fire code
        // wraps this change.
        runAndFireKnots(new KnotsSetter(this, knots));
    }

    public List<HomogeneousPoint3D> getControlPoints()
    {
        // The view stops callers from adding or removing points, but the HomogeneousPoint3D
        // objects in it are the spline's own and can still be changed through it;
        // getControlPointsCopy returns independent copies.
        return Collections.<HomogeneousPoint3D>unmodifiableList(controlPoints);
    }

    public HomogeneousPoint3D[] getControlPointsCopy()
    {
        HomogeneousPoint3D[] result = new HomogeneousPoint3D[controlPoints.size()];
        int index = 0;
        for (HomogeneousPoint3D p : controlPoints)
        {
            result[index++] = new HomogeneousPoint3D(p);
        }
        return result;
    }

    private void runAndFireControlPoints(final Runnable setter)
    {
        // The old list is copied into an ArrayList because getControlPoints returns a view rather
        // than a snapshot; only the list is copied, the points in it are shared.
        if (getPropertyChangeSupport().hasListeners("AC.SPLINE.controlPoints"))
        {
            final ArrayList<HomogeneousPoint3D> oldControlPoints = new ArrayList<HomogeneousPoint3D>(getControlPoints());
            setter.run();
            firePropertyChange("AC.SPLINE.controlPoints", oldControlPoints, getControlPoints());
        }
        else
        {
            setter.run();
        }
    }

    public void setControlPoints(final HomogeneousPoint3D... controlPoints)
    {
        // ControlPointsSetter copies each given point, so later changes to the caller's array
        // elements do not reach the spline.
        runAndFireControlPoints(new ControlPointsSetter(this, controlPoints));
    }

    /**
     * Returns whether this spline is closed.
     */
    public boolean isClosed()
    {
        return flags.contains(SplineFlag.Closed);
    }

    public BSplineCurve createTransformedData(final Transform3D transform)
    {
        // The spline's own knot list is handed to the curve unless the closed case below builds an
        // extended list.
        List<Double> knots = this.knots;
        // The capacity leaves room for the degree extra points the closed case appends.
        List<HomogeneousPoint3D> controlPoints = new ArrayList<HomogeneousPoint3D>(this.controlPoints.size() + degree);
        for (HomogeneousPoint3D cp : this.controlPoints)
        {
            controlPoints.add(transform.transformCopy(cp));
        }
        EnumFlags<SplineFlag> flags = getFlags();
        // The wrap applies only for a spline flagged periodic or closed that has exactly one more
        // knot than control points.
        if (flags.containsAny(SplineFlag.Periodic, SplineFlag.Closed) && this.knots.size() >= degree && this.knots.size() == this.controlPoints.size()+1)
        {
            // Cycle over the first and last knots and replicate the initial control points
            final double at0 = this.knots.get(0);
            final double atLast = this.knots.get(this.knots.size() - 1);
            knots = new ArrayList<Double>(knots.size() + degree);
            knots.addAll(this.knots);
            // With degree 3, knots 0 to 6 and six control points, at0 is 0 and atLast is 6, so the
            // knots at index 1 to 6 shifted by 6 append 7 to 12, giving 13 knots, and the first
            // three control points are repeated, giving nine.
            for (int i=1; i<=2*degree; i++)
            {
                knots.add(atLast + knots.get(i)-at0);
            }
            for (int i=0; i<degree; i++)
            {
                // The repeated entries are the already transformed objects from the new list, so
                // the same instances appear twice.
                controlPoints.add(controlPoints.get(i));
            }
        }
        return new BSplineCurve(degree, knots, controlPoints);
    }

    public void setFitPoints(final Point2... fitPoints)
    {
        boolean fire = getPropertyChangeSupport().hasListeners("AC.SPLINE.fitPoints");
        ArrayList<Point2> oldPoints = fire ? this.fitPoints == null ? null : new ArrayList<Point2>(this.fitPoints) : null;
        if (fitPoints == null)
        {
            if (this.fitPoints == null)
            {
                fire = false;
            }
            else
            {
                this.fitPoints = null;
            }
        }
        else
        {
            this.fitPoints = new ArrayList<Point2>(fitPoints.length);
            this.fitPoints.addAll(Arrays.asList(fitPoints));
        }
        if (fire)
        {
            firePropertyChange("AC.SPLINE.fitPoints", oldPoints, this.fitPoints == null ? null : Collections.unmodifiableList(this.fitPoints));
        }
    }

    public Vector3[] approximate(final double maxDeviation, final double maxSegmentLength)
    {
        // Only points whose toMutable result is not null contribute to the box; if none does, the
        // box is invalid and EMPTY is returned.
        final BoundingBoxImpl bbox = new BoundingBoxImpl();
        for (final HomogeneousPoint3D cp : controlPoints)
        {
            final Vector3 v = cp.toMutable();
            if (v != null)
            {
                bbox.add(v);
            }
        }
        if (!bbox.isValid())
        {
            return EMPTY;
        }
        final Point2 min = bbox.getMin();
        final Point2 max = bbox.getMax();
        final Point32 mid = new Point32(0.5 * (min.getX() + max.getX()), 0.5 * (min.getY() + max.getY()), 0.5 * (min.getZ() + max.getZ()));
        // The scale is half the box diagonal; for min (0,0,0) and max (4,0,3) the diagonal is 5,
        // so the scale is 2.5 and mid is (2,0,1.5).
        double scale = 0.5 * max.vectorTo(min).length();

        if (scale == 0. || !NumberUtil.isFinite(scale))
        {
            // Fall back to one, somewhat arbitrary
            scale = 1.0;
        }

        // A non-finite midpoint is replaced by the origin so the translation built from it stays
        // finite.
        if (!mid.isFinite())
        {
            mid.set(0.0, 0.0, 0.0);
        }

        // Combines a translation by -mid with a uniform scale of 1/scale; with the numbers above
        // the factor is 0.4, bringing the control points near the origin before the curve is
        // evaluated, and t below applies the reverse translation and scale to the results.
        final Transform3D normalized = Transforms.uniformScale3D(1. / scale).multiply(Transforms.translation3D(-mid.x, -mid.y, -mid.z));

        final BSplineCurve curve = createTransformedData(normalized);
        // maxDeviation and maxSegmentLength are passed unchanged, so the curve applies them to the
        // normalized coordinates, not to drawing units.
        final Vector3[] pts = curve.approximate(maxDeviation, maxSegmentLength);
        // A null result from the curve is returned as null without any transform.
        if (pts != null)
        {
            final int len = pts.length - (isClosed() && pts[0].differenceTo(pts[pts.length - 1]).length() > maxDeviation ? 1 : 0);

            // transform the points back from the normalized space
            final Transform3D t = Transforms.translation3D(mid.x, mid.y, mid.z).multiply(Transforms.uniformScale3D(scale));
            // The points are transformed in place, so the returned array holds drawing
            // coordinates.
            for (int i = pts.length - 1; i >= 0; --i)
            {
                t.transformInPlace(pts[i]);
            }
        }
        return pts;
    }

    @Override
    public void visitTable(final CountingWriter writer)
    {
        // Nothing is written unless the document uses the new format.
        if (getDocument().isNewFormat())
        {
            writeNamedEntity(writer, true);
            // The direction under code 210 is written only for planar splines.
            if (flags.contains(SplineFlag.Planar))
            {
                writer.writePoint(210, getUpwardDir());
            }
            // Any of bits 5 to 8 left in the flags are cleared first so they cannot combine with
            // the shifted value; for Custom (15) the shift restores 0x1e0, for Uniform (2) it sets
            // 0x40.
            int spFlags = flags.getBits().toInt() & ~0x1e0;
            if (writer.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.KNOT_PARAMETER))
            {
                // add the knot parameterization value
                spFlags = spFlags | (parameterization.getValue() << 5);
            }
            else
            {
                // keep only the lower flag bits
                spFlags &= 0x1f;
            }
            writer.addShort(70, spFlags);
            writer.addShort(71, degree);
            // The knot and fit point counts come from the list sizes, so they match the 40 and 11
            // groups written below.
            writer.addShort(72, getKnotCount());
            writer.addShort(73, getControlPointCount());
            writer.addShort(74, getFitPointCount());
            writer.addDouble(42, knotTolerance);
            writer.addDouble(43, controlPointTolerance);
            // The 1e-10 passed here is the same value the constructor sets.
            writer.writeDoubleIfChanged(44, fitPointTolerance, 1e-10);
            writer.writePoint3dIfChanged(12, startTangent, null);
            writer.writePoint3dIfChanged(13, endTangent, null);

            // Knots go out in list order, then control points, then fit points; each point's 20,
            // 30 and 41 follow its 10, the order onDouble expects when reading.
            for (Double knot : knots)
            {
                writer.addDouble(40, knot);
            }

            final boolean isRational = flags.contains(SplineFlag.Rational);
            for (final HomogeneousPoint3D controlPoint : controlPoints)
            {
                if (isRational)
                {
                    if (controlPoint.w != 0)
                    {
                        // Dividing by w undoes the scaling done when code 41 was read: a point
                        // stored as (3, 1.5, 0) with w 1.5 is written as (2, 1, 0).
                        writer.addDouble(10, controlPoint.x / controlPoint.w);
                        writer.addDouble(20, controlPoint.y / controlPoint.w);
                        writer.addDouble(30, controlPoint.z / controlPoint.w);
                    }
                    // write the weight, even if it is zero
                    writer.addDouble(41, controlPoint.w);
                }
                else
                {
                    // Non-rational splines write the stored coordinates and no weight.
                    writer.addDouble(10, controlPoint.x);
                    writer.addDouble(20, controlPoint.y);
                    writer.addDouble(30, controlPoint.z);
                }
            }
            
            if (fitPoints != null)
            {
                for (Point2 fp : fitPoints)
                {
                    writer.writePoint(11, fp);
                }
            }
            // Extra data is written after all spline groups.
            writeExtras(writer);
        }
    }

    @Override
    public void drawWithMode(final BoundingBox box,
                             final Transform3D modelWorld,
                             final ReferenceLoadMode loadMode)
    {
        // The entity transform is applied to modelWorld and the curve points are added to the box
        // through it; a spline without curve points leaves the box unchanged.
        final Transform3D applied = applyTransform(modelWorld);
        final Protoline proto = createPath();
        if (proto != null)
        {
            proto.addBounds(box, applied);
        }
    }

    @Override
    public void collect(final Collection<Node> root)
    {
        super.collect(root);
        boolean haveRationalDegrees = false;
        StringBuilder attr = new StringBuilder();
        // The type text starts with the localized closed or open word and appends each further set
        // flag after " / ", so a closed rational planar spline gives three parts.
        attr.append(I18n.getString("valPOLY_" + (flags.contains(SplineFlag.Closed) ? "CLOSED" : "OPEN")));
        if (flags.contains(SplineFlag.Rational))
        {
            haveRationalDegrees = true;
            attr.append(" / ").append(I18n.getString("valSPLINE_RATIONAL"));
        }
        if (flags.contains(SplineFlag.Periodic))
        {
            attr.append(" / ").append(I18n.getString("valSPLINE_PERIODIC"));
        }
        if (flags.contains(SplineFlag.Planar))
        {
            attr.append(" / ").append(I18n.getString("valSPLINE_PLANAR"));
        }
        if (flags.contains(SplineFlag.Linear))
        {
            attr.append(" / ").append(I18n.getString("valSPLINE_LINEAR"));
        }
        root.add(ValueEntry.create("infSPLINEtype", attr.toString(), 70));
        // Both the type text and the parameterization are listed under 70 because onShort derives
        // both from the code 70 value.
        root.add(ValueEntry.create("infSPLINEparametrization", getKnotParameterization(), 70));
        root.add(ValueEntry.create("infSPLINEdegree", degree, 71));
        root.add(ValueEntry.create("infSPLINEknotTolerance", knotTolerance, 42));
        root.add(ValueEntry.create("infSPLINEctrlTolerance", controlPointTolerance, 43));
        root.add(ValueEntry.create("infSPLINEfitTolerance", fitPointTolerance, 44));
        if (startTangent != null)
        {
            root.add(ValueEntry.create("infSPLINEstartTangent", startTangent, 12));
        }
        if (endTangent != null)
        {
            root.add(ValueEntry.create("infSPLINEendTangent", endTangent, 13));
        }
        if (knots != null)
        {
            int i = 0;
            for (Double k : knots)
            {
                // Entries are numbered from 1, since i is pre-incremented.
                root.add(ValueEntry.create("infSPLINEknot", new Object[] { ++i }, k, 40));
            }
        }
        if (controlPoints != null)
        {
            // Rational splines have 4-dimensional control points
            int i = 0;
            // Rational splines list the homogeneous point with four codes including the weight;
            // the others list toMutable() with three.
            if (haveRationalDegrees)
            {
                for (HomogeneousPoint3D cp : controlPoints)
                {
                    root.add(ValueEntry.create("infSPLINEctrl", new Object[] { ++i }, cp, 10, 20, 30, 41));
                }
            }
            else
            {
                for (HomogeneousPoint3D cp : controlPoints)
                {
                    root.add(ValueEntry.create("infSPLINEctrl", new Object[] { ++i }, cp.toMutable(), 10, 20, 30));
                }
            }
        }
        if (fitPoints != null)
        {
            int i = 0;
            for (Point2 ptr : fitPoints)
            {
                root.add(ValueEntry.create("infSPLINEfit", new Object[] { ++i }, ptr, 11, 21, 31));
            }
        }
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityTypes.SPLINE;
    }

    public PathCommand createPath()
    {
        // Returns null whenever getCurvePoints does, so callers such as drawWithMode must check
        // for null.
        Point2[] points = getCurvePoints();
        if (points != null)
        {
            final PathCommand result = new PathCommand();
            for (Point2 point : points)
            {
                result.addPoint(point);
            }
            // Closed splines get a closing command after the last point.
            if (isClosed())
            {
                result.close();
            }

            return result;
        }
        return null;
    }

    public Point2[] getCurvePoints()
    {
        Point2[] points = null;
        if (knots != null && !knots.isEmpty() &&
            controlPoints != null && !controlPoints.isEmpty())
        {
            // Both limits are at least the defaults: with the default tolerances 1e-10 and 1e-7
            // and the fallback settings, the call gets max(0.01, 1e-10) = 0.01 and max(0.05, 1e-7)
            // = 0.05; a tolerance of zero or below uses the default directly.
            points = approximate(fitPointTolerance <= 0. ? DEFAULT_PRECISION : Math.max(DEFAULT_PRECISION, fitPointTolerance),
                                 knotTolerance <= 0. ? DEFAULT_SEGMENT_TOLERANCE : Math.max(DEFAULT_SEGMENT_TOLERANCE, knotTolerance));
        }
        else if (fitPoints != null && !fitPoints.isEmpty())
        {
            // Without knots or control points, the fit points are returned as they are, with no
            // curve fitting.
            points = fitPoints.toArray(new Point2[fitPoints.size()]);
        }
        return points;
    }

    @Override
    public boolean onEnd(final ReadContext context)
    {
        // Only for a context that does not accept LEGACY_EXTRUSION targets is the spline handed to
        // DatabaseHandler.VISITOR, before the superclass finishes reading.
        if (!context.acceptsTarget(de.torrino.autocad.DrawingVersion.LEGACY_EXTRUSION))
        {
            DatabaseHandler.VISITOR.handleEntity(this);
        }
        return super.onEnd(context);
    }

    @Override
    public String getTypeName()
    {
        return "SPLINE";
    }

    @Override
    public Transform3D getDefaultTransform()
    {
        return Transform3D.IDENTITY;
    }

    /**
     * Generates the control points and knots from the fit points.
     *
     * @return {@code true} if the curve was successfully approximated;
     *         {@code false} otherwise.
     */
    public boolean fitFromFitPoints()
    {
        // Custom has no knot method, so it makes this return false, as do fewer than two fit
        // points; in both cases knots and control points are left untouched.
        final ArcLengthMethod kl = parameterization.getKnotMethod();
        if (kl != null && fitPoints != null && fitPoints.size()>=2)
        {
            final Point32 startV = startTangent;
            final Point32 endV = endTangent;
            BSplineCurve curve;
            // The tangents are used only when both are set and non-zero; a single tangent falls
            // back to plain interpolation.
            if (startTangent != null && startTangent.lengthSquared() != 0 &&
                endTangent != null && endTangent.lengthSquared() != 0)
            {
                curve = BSplineCurve.interpolateWithTangents(kl, fitPoints, startV, endV);
            }
            else
            {
                curve = BSplineCurve.interpolate(kl, fitPoints);
            }
            // The knot list is replaced by a new one while the control point list is cleared and
            // refilled in place, so views from getControlPoints see the new points; neither change
            // fires a property event.
            knots = Collections2.toDoubleList(curve.getKnots());
            controlPoints.clear();
            HomogeneousPoint3D[] cps = curve.getControlPoints();
            assert cps != null;
            controlPoints.addAll(Collections2.asList(cps));
            return true;
        }
        return false;
    }

    public void updatePlanarFlag()
    {
        // Planar here means every control point has exactly the first point's z and weight exactly
        // 1; an empty list leaves the flags as they are.
        if (!controlPoints.isEmpty())
        {
            final double z = controlPoints.get(0).getZ();
            for (HomogeneousPoint3D cp : controlPoints)
            {
                // A control point off the plane of the first one, or with a weight, ends the check.
                if (cp.z != z || cp.w != 1.0)
                {
                    flags = flags.without(SplineFlag.Planar);
                    return;
                }
            }
            flags = flags.with(SplineFlag.Planar);
        }
    }

    @Override
    public Severity getPersistence()
    {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
    {
        // The default keys are extended with ComplexShape for this entity.
        return getDefaultKeys().with(PrivacyLeakFlags.ComplexShape);
    }
}
