/*
 * Serves as the base for curve entities that each wrap one curve primitive holding the geometry.
 * Reading and writing first process the inherited entity data and then delegate the curve data to
 * the primitive. Approximation, translation and NURBS conversion are all forwarded to that same
 * primitive. For graphics the curve contributes no wireframes and adds a raw NURBS curve only when
 * the collector asks for raw curves.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.IndexedWireframeCollection;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.entities.primitives.curves.ApproximatableCurve;
import de.torrino.acis.entities.primitives.curves.ApproximatedCurve;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Accuracy;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

/**
 * An untyped ACIS curve.
 *
 */
public abstract class AcisCurve<T extends AcisCurvePrimitive> extends AcisPatternedEntity implements ApproximatableCurve {

    public static final String TAG_NAME = "curve";

    /**
     * Set once by the constructor, so each subclass fixes the concrete primitive type it reads,
     * writes and converts.
     */
    @NotNull
    private final T curvePrimitive;

    /**
     * Creates a new ACIS curve using the given curve primitive.
     * @param curvePrimitive the curve primitive, must not be {@code null}
     */
    protected AcisCurve(@NotNull T curvePrimitive) {
        this.curvePrimitive = curvePrimitive;
    }

    /**
     * Reads the entity data followed by the curve data.
     * @param in the reader from which the data is read
     * @throws AcisException in case of reading errors
     */
    @Override
    protected void readOwnDataFrom(@NotNull AcisReader in) throws AcisException {
        // The inherited entity data comes before the curve data in the stream, so this call must
        // run first or the primitive would read the wrong fields.
        super.readOwnDataFrom(in);
        readCurveData(in);
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter out) throws AcisException {
        // Mirrors the read order so that a written entity can be read back the same way.
        super.writeOwnDataTo(out);
        writeCurveData(out);
    }

    /**
     * Subclasses may override this hook to read data of their own around the primitive's data.
     */
    protected void readCurveData(@NotNull AcisReader in) throws AcisException {
        curvePrimitive.readDataFrom(in);
    }

    protected void writeCurveData(@NotNull AcisWriter out) throws AcisException {
        curvePrimitive.writeDataTo(out);
    }

    @NotNull
    public T getCurvePrimitive() {
        return curvePrimitive;
    }

    @Override
    public void addToApproximation(@NotNull AcisCurve<?> curve, @Nullable AcisCoedge coedge, @NotNull ApproximatedCurve result, @NotNull Accuracy accuracy) {
        curvePrimitive.addToApproximation(curve, coedge, result, accuracy);
    }

    public boolean isReversed() {
        // At this level a curve never reports itself as reversed, since no reversal flag is stored
        // here.
        return false;
    }

    //-----------------------------------------------------------------------------------------------------------
    //
    // from AcisEntity
    //
    //-----------------------------------------------------------------------------------------------------------


    @NotNull
    @Override
    public String getTag(int formatVersion) {
        return TAG_NAME;
    }

    @Override
    public void translateDirect(double dx, double dy, double dz) {
        // Only the primitive's geometry moves; no other data of this entity is touched.
        curvePrimitive.translateDirect(dx, dy, dz);
    }

    //-----------------------------------------------------------------------------------------------------------
    //
    // Graphics helper
    //
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public void collectWireframes(@NotNull IndexedWireframeCollection wireframes, @NotNull AcColor parentColor, @NotNull AcColor parentMaterialColor) {
        // empty on purpose
    }

    @Override
    public void collectGraphicalItems(@NotNull GraphicalItemCollector collector, @NotNull AcColor parentColor, @NotNull AcColor parentMaterialColor) {
        if (collector.collectsRawCurves()) {
            // No edge and no reversal are passed, so the primitive is converted without any edge's
            // range or orientation.
            NurbsCurve<?,?,?,IPoint3D,IVector3D> curve = curvePrimitive.toNurbsCurve3D((AcisEdge) null, false);
            // The conversion may yield null, and in that case nothing is added to the collector.
            if (curve != null) {
                collector.addRawCurve(this, curve, updateColorFromAttributes(parentColor, parentMaterialColor));
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    //
    // Primitive access
    //
    //-----------------------------------------------------------------------------------------------------------

    @Nullable
    @Override
    public NamedReference<AcisPrimitive> getPrimitive() {
        // The reference is named with the primitive's most modern tag rather than with this
        // entity's tag.
        return NamedReference.make(curvePrimitive.getMostModernTag(), curvePrimitive);
    }

    @Nullable
    public NurbsCurve<?,?,?,IPoint3D,IVector3D> toNurbsCurve(@NotNull AcisEdge edge, boolean reverse) {
        // Unlike the graphics path, this passes the given edge and reverse flag on, so the
        // primitive can take the edge and the requested orientation into account.
        return curvePrimitive.toNurbsCurve3D(edge, reverse);
    }

}
