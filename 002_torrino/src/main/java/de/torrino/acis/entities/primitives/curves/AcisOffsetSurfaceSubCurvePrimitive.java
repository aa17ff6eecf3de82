/*
 * Carries the extra data that tag off_surf_int_cur adds to an inherited subcurve: u and v ranges
 * of a base surface, a nested base curve with its own range, an offset distance, and an additive
 * shift and a multiplicative scale of the parametrisation. readDataFrom and writeDataTo stream
 * these after the superclass data in one fixed order. The same fields feed the property dump,
 * equality and hash. The base curve is also reported as an owned primitive, while curve evaluation
 * is left to the superclass.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.Objects;

/**
 * Offset surface subcurve primitive {@value TAG_NAME}
 */
public class AcisOffsetSurfaceSubCurvePrimitive extends AcisSubCurvePrimitive {
    /**
     * Tag name {@value #TAG_NAME} for reading and writing
     */
    public static final String TAG_NAME = "off_surf_int_cur";

    /**
     * Old version of {@link #TAG_NAME}, used for
     * reading only.
     */
    public static final String OLD_TAG_NAME = "offsurfintcur";

    /**
     * Parameter ranges of the base surface in u and v; like the other fields here they stay null
     * or zero until readDataFrom fills them.
     */
    private BasicAcisInterval   baseSurfaceURange;
    private BasicAcisInterval   baseSurfaceVRange;
    /**
     * Nested curve, read and written through the static helpers of AcisCurvePrimitive and listed
     * by getOwnedPrimitives, but not included in the property dump.
     */
    private AcisCurvePrimitive  baseCurve;
    private BasicAcisInterval   baseCurveRange;
    /**
     * The offset distance.
     */
    private double              offsetDistance;
    /**
     * The additive shift to the curve parametrisation.
     */
    private double              parametrizationShift;
    /**
     * The multiplicative factor to the curve parametrisation.
     */
    private double              parametrizationScale;

    /**
     * Ignores the version and always answers TAG_NAME, so OLD_TAG_NAME is never written.
     */
    @NotNull
    @Override
    public String getTag(int version) { return TAG_NAME; }

    /**
     * Superclass data come first in the stream. The seven fields then follow in exactly the order
     * writeDataTo emits them, so reordering either side breaks round trips.
     */
    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        // basic implementation takes care of itself
        super.readDataFrom(reader);

        baseSurfaceURange = new BasicAcisInterval(reader);
        baseSurfaceVRange = new BasicAcisInterval(reader);
        baseCurve = AcisCurvePrimitive.read(reader);
        baseCurveRange = new BasicAcisInterval(reader);
        offsetDistance = reader.readDouble();
        parametrizationShift = reader.readDouble();
        parametrizationScale = reader.readDouble();
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
        // basic implementation takes care of itself
        super.writeDataTo(writer);

        writer.writeInterval(baseSurfaceURange);
        writer.writeInterval(baseSurfaceVRange);
        AcisCurvePrimitive.write(writer, baseCurve);
        writer.writeInterval(baseCurveRange);
        writer.writeDouble(offsetDistance);
        writer.writeDouble(parametrizationShift);
        writer.writeDouble(parametrizationScale);
    }

    /**
     * Adds no evaluation of its own and passes range and normalized straight to the superclass.
     */
    @Nullable
    @Override
    public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve(@NotNull Interval range, boolean normalized) {
        return super.toParamCurve(range, normalized);
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        // Extends the superclass's owned collection in place, adding the base curve under the name
        // Base Curve.
        Collection<NamedReference<AcisPrimitive>> result = super.getOwnedPrimitives();
        result.add(NamedReference.make("Base Curve", baseCurve));
        return result;
    }

    /**
     * Returns the inherited NO_OWNED_SUB_OBJECTS constant instead of asking the superclass.
     */
    @NotNull
    @Override
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        return NO_OWNED_SUB_OBJECTS;
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int options) {
        // Appends six entries after the inherited ones; the base curve itself is not dumped here.
        return super.dumpProperties(options)
                .add("Base Surface U Range", baseSurfaceURange)
                .add("Base Surface V Range", baseSurfaceVRange)
                .add("Base Curve Range", baseCurveRange)
                .add("Offset Distance", offsetDistance)
                .add("Parametrization Shift", parametrizationShift)
                .add("Parametrization Scale", parametrizationScale);
    }

    /**
     * The superclass part must match first. The doubles are then compared through
     * Primitives.areEqual, and the intervals and base curve with the null-tolerant Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AcisOffsetSurfaceSubCurvePrimitive)) return false;
        if (!super.equals(o)) return false;
        AcisOffsetSurfaceSubCurvePrimitive that = (AcisOffsetSurfaceSubCurvePrimitive) o;
        return Primitives.areEqual(that.offsetDistance, offsetDistance) &&
            Primitives.areEqual(that.parametrizationShift, parametrizationShift) &&
            Primitives.areEqual(that.parametrizationScale, parametrizationScale) &&
            Objects.equals(baseSurfaceURange, that.baseSurfaceURange) &&
            Objects.equals(baseSurfaceVRange, that.baseSurfaceVRange) &&
            Objects.equals(baseCurve, that.baseCurve) &&
            Objects.equals(baseCurveRange, that.baseCurveRange);
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with the same seven fields that equals compares, boxing the
        // doubles via Primitives.boxed.
        return Objects.hash(super.hashCode(),
                baseSurfaceURange, baseSurfaceVRange, baseCurve, baseCurveRange,
                Primitives.boxed(offsetDistance), Primitives.boxed(parametrizationShift),
                Primitives.boxed(parametrizationScale));
    }
}
