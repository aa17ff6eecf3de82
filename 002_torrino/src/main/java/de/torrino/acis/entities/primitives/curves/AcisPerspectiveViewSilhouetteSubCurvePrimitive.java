/*
 * Adds a single view position to the inherited silhouette subcurve data under tag
 * persp_silh_int_cur, read and written right after the superclass data. The position also enters
 * equality and hashing. Evaluation, properties and owned primitives come from the superclass.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.Objects;

/**
 * Perspective View Silhouette intcurve subcurve primitive {@value TAG_NAME}
 */
public class AcisPerspectiveViewSilhouetteSubCurvePrimitive extends AcisSilhouetteSubCurvePrimitive {
    /**
     * Tag name {@value #TAG_NAME} for reading and writing
     */
    public static final String TAG_NAME = "persp_silh_int_cur";

    /**
     * Old version of {@link #TAG_NAME}, used for
     * reading only.
     */
    public static final String OLD_TAG_NAME = "perspsil";

    /**
     * Has no default, so it is null until readDataFrom runs; equals and hashCode go through
     * Objects and accept that.
     */
    private IPoint3D viewPosition;

    @NotNull
    @Override
    public String getTag(int version) { return TAG_NAME; }

    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        // basic implementation takes care of itself
        super.readDataFrom(reader);

        // The position follows the superclass data, in the same place that writeDataTo puts it.
        viewPosition = reader.readPosition();
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
        // basic implementation takes care of itself
        super.writeDataTo(writer);

        writer.writePosition(viewPosition);
    }

    @Nullable
    @Override
    public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve(@NotNull Interval range, boolean normalized) {
        // Delegates unchanged to the superclass.
        return super.toParamCurve(range, normalized);
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        // Returns the inherited constant rather than the superclass's answer.
        return NO_OWNED_SUB_OBJECTS;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AcisPerspectiveViewSilhouetteSubCurvePrimitive)) return false;
        if (!super.equals(o)) return false;
        AcisPerspectiveViewSilhouetteSubCurvePrimitive that = (AcisPerspectiveViewSilhouetteSubCurvePrimitive) o;
        return Objects.equals(viewPosition, that.viewPosition);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), viewPosition);
    }
}
