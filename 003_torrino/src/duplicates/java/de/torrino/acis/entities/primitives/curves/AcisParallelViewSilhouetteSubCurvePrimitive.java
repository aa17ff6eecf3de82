/*
 * Reads, writes and dumps a silhouette sub-curve seen along a fixed view direction, adding a view
 * vector and a taper angle sine to the data of the silhouette base class. readDataFrom and
 * writeDataTo each let the base class handle its part first and then handle the two extra values
 * in the same order, so a record written here reads back field for field. NURBS conversion passes
 * unchanged to the base class, and the curve owns no sub-objects.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;

/**
 * An {@code AcisParallelViewSilhouetteSubCurvePrimitive} represents a parallel view silhouette
 * sub-curve.
 *
 */
public class AcisParallelViewSilhouetteSubCurvePrimitive extends AcisSilhouetteSubCurvePrimitive {
    public static final String TAG_NAME = "para_silh_int_cur";
    public static final String OLD_TAG_NAME = "parasil";

    /**
     * Direction of view, read with readVector and written with writeVector right after the base
     * class data.
     */
    private IVector3D viewDirection;
    /**
     * Kept as a sine rather than an angle and passed through read, write and dump as is, with no
     * range check.
     */
    private double taperAngleSine;

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readDataFrom(reader);
        viewDirection = reader.readVector();
        taperAngleSine = reader.readDouble();
    }

    @Override
    public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeDataTo(writer);
        writer.writeVector(viewDirection);
        writer.writeDouble(taperAngleSine);
    }

    @Nullable
    @Override
    public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve(@Nullable final AcisEdge edgeOwner,
                                                                 @NotNull final Interval edgeInterval, final boolean edgeSameSense) {
        return super.toNurbsCurve(edgeOwner, edgeInterval, edgeSameSense);
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        return NO_OWNED_SUB_OBJECTS;
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(final int fileFormatVersion) {
        // Appends both values after the base class properties, in the order they are stored.
        return super.dumpProperties(fileFormatVersion)
                .add("View Direction", viewDirection)
                .add("Taper Angle Sine", taperAngleSine)
                ;
    }
}
