/*
 * Curve entity whose geometry lives entirely in an interpolated-curve primitive created at
 * construction. Projection, point evaluation and fast bounds are all forwarded to that primitive,
 * while this class supplies the record tag, combined from "intcurve" and "curve", and visitor
 * dispatch.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.primitives.curves.AcisInterpolatedCurvePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Bounds3D;
import de.torrino.trafo.IPoint3D;

/**
 * Interpolated curve.
 */
public class AcisInterpolatedCurve extends AcisCurve<AcisInterpolatedCurvePrimitive> {
    /////////////////////////////////////////////////////////////// constants

    public static final String TAG_NAME = combineClass("intcurve", "curve");

    /////////////////////////////////////////////////////////////// construction

    public AcisInterpolatedCurve(@NotNull AcisFile owner) {
        super(owner, new AcisInterpolatedCurvePrimitive());
    }

    /////////////////////////////////////////////////////////////// location and parameter coding for points on curve

    @Override
    public double project(@NotNull IPoint3D point) {
        return getCurvePrimitive().project(point);
    }

    /////////////////////////////////////////////////////////////// implementation of AcisCurve

    @Override
    public @NotNull
    IPoint3D calcPoint(double param) {
        return getCurvePrimitive().calcPoint(param);
    }

    @Override
    public @NotNull Bounds3D getFastBounds() {
        return getCurvePrimitive().getFastBounds();
    }

    /////////////////////////////////////////////////////////////// implementation of AcisEntity

    @Override
    public @NotNull
    String getTag(int textualVersion) {
        // The same tag is returned for every textual version.
        return TAG_NAME;
    }

    @Override
    public void accept(@NotNull AcisEntityVisitor visitor) {
        visitor.visit(this);
    }
}
