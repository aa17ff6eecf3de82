/*
 * Adds a smoothing type (DXF group 75) and the Spline type flag to the polyline base, and provides
 * a static helper that turns control points into a NURBS curve. The smoothing type starts as
 * Undefined, is replaced when group 75 is read or by setSmoothingType, is copied on clone, and is
 * written only when the Spline flag is set. toNurbsCurve chooses the degree and the knot vector
 * from the smoothing degree and whether the curve is closed. A caller-supplied function then
 * builds the control polygon of the right dimension from the chosen points.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.generics.Indexable;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.ConcreteNurbsCurve;
import de.torrino.geom.nurbs.ControlPolygon;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.List;
import java.util.function.Function;

/**
 * Base class for 2D and 3D polyline with spline smoothing type.
 */
public abstract class AcSmoothablePolyline<T extends AcPolyline<T, V, PT>,
                                           V extends AcVertex<V, PT>,
                                           PT extends Copyable<PT>> extends AcPolyline<T, V, PT>
{
    /**
     * Never null: it is set to Undefined in the constructor, and afterwards only replaced from
     * group 75, by a clone copy or by setSmoothingType.
     */
    @NotNull
    private SmoothingType smoothingType;


    protected AcSmoothablePolyline(final @NotNull Drawing drawing, final @NotNull EnumBitMask<TypeFlags> flags, final @NotNull EntityFactory entityFactory) {
        super(drawing, flags, entityFactory);
        this.smoothingType = SmoothingType.Undefined;
    }


    /**
     * Phase 2 clone.
     * @param source the source object to be cloned
     * @param cloneContext the current clone context
     */
    @Override
    protected void deepCopyFrom(final @NotNull AcHandledObject<?> source, final @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(source, cloneContext);
        // The enum constant is copied directly from the source polyline.
        this.smoothingType = ((AcSmoothablePolyline<?, ?, ?>)source).smoothingType;
    }


    /**
     * Gets the {@link SmoothingType}.
     * @return the {@link SmoothingType}
     */
    public @NotNull SmoothingType getSmoothingType() {
        return this.smoothingType;
    }


    /**
     * Sets the smoothing type. This is only a hint for the drawing software. It will <strong>not</strong>
     * modify the points/vertices!
     * @param smoothingType the smoothing type
     */
    public void setSmoothingType(final @NotNull SmoothingType smoothingType) {
        this.smoothingType = smoothingType;
    }


    /**
     * Getter
     * @return {@code true} if this is a spline polyline
     */
    public boolean isSpline() {
        return getTypeFlags().isSet(TypeFlags.Spline);
    }


    /**
     * Setter
     * @param spline {@code true} if this is a spline polyline
     */
    public void setSpline(final boolean spline) {
        // Only the Spline bit is changed through setTo; the other type flags are kept and the
        // whole mask is stored again.
        this.setTypeFlags(getTypeFlags().setTo(TypeFlags.Spline, spline));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setGroup(final short code, final short value, final @NotNull DxfReadState readState) {
        switch(code) {
            case 75: // Curve and smooth surface type; integer (see DXF documentation)
                // Group 75 is consumed here and not passed up; every other short code goes to the
                // superclass.
                this.smoothingType = SmoothingType.fromInternal(value);
                return true;
            default:
                return super.setGroup(code, value, readState);
        }
    }


    protected void writeSmoothing(final @NotNull ExtendedDxfWriter writer) throws AcException {
        // A non-spline polyline writes no group 75, even if a smoothing type was set on it.
        if (this.getTypeFlags().isSet(TypeFlags.Spline)) {
            writer.writeInt16(75, this.smoothingType.getInternalValue(), SmoothingType.Undefined.getInternalValue());
        }
    }


    @Nullable
    static <TP extends Coordinates,
            TMP extends MutableCoordinates,
            TD extends Coordinates,
            TPE extends Coordinates,
            TDE extends Coordinates,
            RP extends Coordinates> BasicNurbsCurve<TP, TMP, TD, TPE, TDE> toNurbsCurve
            (
                    final @NotNull SmoothingType smoothingType,
                    final boolean isClosed,
                    final @NotNull List<RP> controlPoints,
                    final @NotNull Function<Indexable<RP>, ControlPolygon<TP, TMP, TD, TPE, TDE>> dimension
            )
    {
        // Delegates using the degree that the smoothing type reports.
        return toNurbsCurve(smoothingType.getDegree(), isClosed, controlPoints, dimension);
    }


    @Nullable
    static <TP extends Coordinates,
            TMP extends MutableCoordinates,
            TD extends Coordinates,
            TPE extends Coordinates,
            TDE extends Coordinates,
            RP extends Coordinates> BasicNurbsCurve<TP, TMP, TD, TPE, TDE> toNurbsCurve
            (
                    final int degree,
                    final boolean isClosed,
                    final @NotNull List<RP> controlPoints,
                    final @NotNull Function<Indexable<RP>, ControlPolygon<TP, TMP, TD, TPE, TDE>> dimension
            )
    {
        // Returns null for degree 1, for an open degree-0 curve with fewer than 2 points, and when
        // there are no more points than the degree; otherwise it pairs a knot vector with the
        // control polygon.
        final int nControlPoints = controlPoints.size();
        Indexable<RP> points = null;
        KnotVector knot = null;
        int pdegree = degree;

        if (pdegree == 1) {
            // A degree of 1 builds no curve at all.
            return null; // no plain spline degree
        }
        else if (pdegree == 0) {
            // closed: cubic, otherwise a single Bezier segment
            if (isClosed) {
                // A closed degree-0 curve is turned into a cubic and then goes through the
                // wrap-around branch below.
                pdegree = 3; // cubic
            }
            else {
                if (controlPoints.size() >= 2) {
                    points = Indexable.viewList(controlPoints);
                    // For an open degree-0 curve the knot vector decides the degree from the point
                    // count, and because knot is now set, the point-count check below is skipped.
                    knot = KnotVector.singleBezierSegment(controlPoints.size());
                    pdegree = knot.getDegree();
                }
                else {
                    Debug.error("Invalid Bezier segment with only 1 control point!");
                    return null;
                }
            }
        }

        // Here knot is still null for any degree of 2 or more, and for a closed degree-0 curve
        // that was promoted to 3.
        if (knot == null) {
            // A curve needs more control points than its degree: a cubic needs at least 4.
            if (nControlPoints > pdegree) {
                if (isClosed) {
                    // wrap around the first degree points to close the curve
                    final int xSize = nControlPoints + pdegree;
                    // A view over the list rather than a new list; each index is folded back into
                    // the real point range.
                    points = new Indexable.Base<RP>() {
                        @Override
                        public RP get(final int index) {
                            return controlPoints.get(index % nControlPoints);
                        }

                        @Override
                        public int size() {
                            return xSize;
                        }
                    };
                    knot = KnotVector.uniformUnclamped(pdegree, points.size());
                }
                else {
                    points = Indexable.viewList(controlPoints);
                    // An open curve uses a uniform clamped knot vector over exactly the given
                    // points, so the curve starts at the first point and ends at the last.
                    knot = KnotVector.uniformClamped(pdegree, nControlPoints);
                }
            }
            else {
                // The %0 and %1 placeholders take the degree and the point count.
                Debug.warn("Degree %0 and only %1 control points!", pdegree, nControlPoints);
                return null;
            }
        }

        // The caller's function wraps the chosen points into a 2D or 3D control polygon, which is
        // combined with the knot vector into the curve.
        final ControlPolygon<TP, TMP, TD, TPE, TDE> cp = dimension.apply(points);
        return new ConcreteNurbsCurve<TP, TMP, TD, TPE, TDE>(knot, cp);
    }
}
