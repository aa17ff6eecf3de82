/*
 * Describes a curve in the two-dimensional parameter space of a surface. The curve is either
 * stored explicitly as a primitive or given by reference to a curve entity. The sub-curve
 * selector, read first, decides the form: zero means an explicit primitive follows, and any other
 * value means a curve index follows, plus a 2D offset from PARCUR_VERSION on. The conversion and
 * surface-test methods branch on whether curvePrimitive or curve is set, checking the explicit
 * primitive first. The entity contributes no wireframes or graphical items.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.pcurves.AcisParameterSpaceCurvePrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation2D;

import java.util.Collection;

/**
 * ACIS parameter space curve.
 *
 */
public class AcisParameterSpaceCurve extends AcisPatternedEntity {

    /**
     * Zero selects the explicit primitive and any other value a referenced curve. The sign is kept
     * when converting to NURBS but dropped when testing a surface.
     */
    private int subCurveSelector;
    @Nullable
    private AcisParameterSpaceCurvePrimitive curvePrimitive;
    @Nullable
    private AcisCurve<?> curve;
    @NotNull
    private IVector2D offset = IVector2D.ZERO;

    public static final String TAG_NAME = "pcurve";

    public AcisParameterSpaceCurve(@NotNull AcisFile file) {
        super(file);
    }

    @NotNull
    @Override
    public String getTag(int flags) {
        return TAG_NAME;
    }

    @Deprecated
    public int getType() {
        return subCurveSelector;
    }

    public int getSubCurveSelector() {
        return subCurveSelector;
    }

    @Nullable
    public AcisParameterSpaceCurvePrimitive getCurvePrimitive() {
        return curvePrimitive;
    }

    @Nullable
    public AcisCurve<?> getCurve() {
        return curve;
    }

    @NotNull
    public IVector2D getOffset() {
        return offset;
    }

    public boolean isOnSurface(@NotNull AcisSurfacePrimitive surface) {
        // The explicit primitive is checked first. For a referenced curve the absolute value of
        // the selector is used, so selectors -2 and 2 both pass 2 to isDefinedOnSurface.
        if (curvePrimitive != null) {
            return curvePrimitive.isOnSurface(surface);
        } else if (curve != null) {
            return curve.isDefinedOnSurface(Math.abs(subCurveSelector), surface);
        } else {
            return false;
        }
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader input) throws AcisException {
        super.readOwnDataFrom(input);
        subCurveSelector = input.readInt();
        // Only one of curvePrimitive and curve is filled from a record, and every later branch
        // tests which one is set.
        if (subCurveSelector == 0) {
            // explicitly stored curve
            curvePrimitive = new AcisParameterSpaceCurvePrimitive();
            curvePrimitive.readDataFrom(input);
        } else {
            // reference to a curve
            input.readIndexAndBind(AcisCurve.class, c -> curve = c);
            if (input.getFileFormatVersion() >= PARCUR_VERSION) {
                // The two doubles are taken as x then y, matching the order in writeOwnDataTo.
                offset = IVector2D.view(input.readDouble(), input.readDouble());
            }
        }
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter output) throws AcisException {
        super.writeOwnDataTo(output);
        output.writeInt(subCurveSelector);
        if (subCurveSelector == 0) {
            // Writing with selector zero dereferences curvePrimitive, so it must be set whenever
            // the selector is zero.
            assert curvePrimitive != null;
            curvePrimitive.writeDataTo(output);
        } else {
            output.writeIndex(curve);
            if (output.getFileFormatVersion() >= PARCUR_VERSION) {
                output.writeDouble(offset.getX());
                output.writeDouble(offset.getY());
            }
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public NurbsCurve<?, ?, ?, IPoint2D, IVector2D> toNurbsCurve(@NotNull Interval interval) {
        if (curvePrimitive != null) {
            assert subCurveSelector == 0;
            // A raw type is used so that the spline, or its translated copy, can be returned under
            // the declared generic type, which is why unchecked warnings are suppressed.
            final NurbsCurve bspline = curvePrimitive.toNurbsCurve(interval);
            if (bspline == null) {
                return null;
            }
            // A zero offset skips the translation and returns the spline as it is.
            return offset.isZero()
                    ? bspline
                    : bspline.transformed(Transformation2D.createTranslation(offset));
        } else if (curve != null) {
            assert subCurveSelector != 0;
            // For a referenced curve, the signed selector picks the associated spline on the
            // surface, and that spline produces the parameter-space NURBS over the interval.
            return curve.getCurvePrimitive()
                        .getAssociatedSplineOnSurface(subCurveSelector)
                        .toParameterSpaceNurbsCurve(interval, false);
        }
        // Reached when neither curvePrimitive nor curve is set.
        return null;
    }

    public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toSpatialCurve(@NotNull Interval interval, boolean reversed) {
        // Unlike toNurbsCurve, the offset plays no part here. The explicit primitive, or the
        // primitive of the referenced curve, yields the 3D curve directly.
        if (curvePrimitive != null) {
            return curvePrimitive.toSpatialCurve(interval, reversed);
        } else if (curve != null) {
            return curve.getCurvePrimitive().toParamCurve3D(interval, reversed);
        } else {
            return null;
        }
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int flags) {
        NamedPropertyList r = super.dumpProperties(flags);
        r.add("Subcurve Selector", subCurveSelector);
        r.add("Curve Offset", offset);
        return r;
    }

    @NotNull
    @Override
    public Collection<AcisEntity> getSubEntities() {
        Collection<AcisEntity> result = super.getSubEntities();
        if (curve != null) {
            result.add(curve);
        }
        return result;
    }

    @Nullable
    @Override
    public NamedReference<AcisPrimitive> getPrimitive() {
        // Only the explicit primitive is reported here. A referenced curve appears through
        // getSubEntities instead.
        return curvePrimitive != null
                ? NamedReference.make("Parameter Space Curve", curvePrimitive)
                : null;
    }

    @Override
    public void accept(@NotNull AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void collectWireframes(@NotNull IndexedWireframeCollection wires, @NotNull AcColor c1, @NotNull AcColor c2) {
        // parameter space curves add no wireframes
    }

    @Override
    public void collectGraphicalItems(@NotNull GraphicalItemCollector items, @NotNull AcColor c1, @NotNull AcColor c2) {
        // parameter space curves add no graphical items
    }

}
