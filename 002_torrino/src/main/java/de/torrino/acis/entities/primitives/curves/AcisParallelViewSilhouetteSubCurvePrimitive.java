/*
 * Adds a view direction and a taper angle sine to the inherited silhouette subcurve data, stored
 * under tag para_silh_int_cur. The two values are streamed after the superclass data, vector
 * first, and they feed the property dump, equality and hash. Curve evaluation and owned primitives
 * come from the superclass.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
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
 * Parallel View Silhouette intcurve subcurve primitive {@value TAG_NAME}
 */
public class AcisParallelViewSilhouetteSubCurvePrimitive extends AcisSilhouetteSubCurvePrimitive {
    /**
     * Tag name {@value #TAG_NAME} for reading and writing
     */
    public static final String TAG_NAME = "para_silh_int_cur";

    /**
     * Old version of {@link #TAG_NAME}, used for
     * reading only.
     */
    public static final String OLD_TAG_NAME = "parasil";

    /**
     * Starts as IVector3D.Z_AXIS so that an instance that was never read still has a direction,
     * because equals dereferences it without a null check.
     */
    @NotNull
    private IVector3D   viewDirection = IVector3D.Z_AXIS;
    private double      taperAngleSine;

    /**
     * Ignores the version, so only TAG_NAME is ever written and OLD_TAG_NAME is not.
     */
    @NotNull
    @Override
    public String getTag(int version) { return TAG_NAME; }

    /**
     * Reads the vector and then the double after the superclass data, mirroring writeDataTo
     * exactly.
     */
    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        // basic implementation takes care of itself
        super.readDataFrom(reader);

        viewDirection = reader.readVector();
        taperAngleSine = reader.readDouble();
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
        // basic implementation takes care of itself
        super.writeDataTo(writer);

        writer.writeVector(viewDirection);
        writer.writeDouble(taperAngleSine);
    }

    /**
     * Delegates unchanged to the superclass.
     */
    @Nullable
    @Override
    public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve(@NotNull Interval range, boolean normalized) {
        return super.toParamCurve(range, normalized);
    }

    /**
     * Returns the inherited constant rather than the superclass's answer.
     */
    @NotNull
    @Override
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        return NO_OWNED_SUB_OBJECTS;
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int options) {
        return super.dumpProperties(options)
                .add("View Direction", viewDirection)
                .add("Taper Angle Sine", taperAngleSine);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AcisParallelViewSilhouetteSubCurvePrimitive)) return false;
        if (!super.equals(o)) return false;
        AcisParallelViewSilhouetteSubCurvePrimitive that = (AcisParallelViewSilhouetteSubCurvePrimitive) o;
        // These two fields are compared only once superclass equality has held.
        return Primitives.areEqual(that.taperAngleSine, taperAngleSine) &&
            viewDirection.equals(that.viewDirection);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, together with the superclass hash.
        return Objects.hash(super.hashCode(), viewDirection, Primitives.boxed(taperAngleSine));
    }
}
