/*
 * Reads and writes a silhouette sub-curve seen from a view point, storing one extra position after
 * the data of the silhouette base class. writeDataTo mirrors readDataFrom, base data first and
 * then the position. NURBS conversion passes unchanged to the base class and no sub-objects are
 * owned. dumpProperties is not overridden here, so the private position is left out of the
 * property dump.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisEdge;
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
 * An {@code AcisPerspectiveViewSilhouetteSubCurvePrimitive} represents a perspective view silhouette
 * sub-curve.
 */
public class AcisPerspectiveViewSilhouetteSubCurvePrimitive extends AcisSilhouetteSubCurvePrimitive{
    public static final String TAG_NAME = "persp_silh_int_cur";
    public static final String OLD_TAG_NAME = "perspsil";

    /**
     * Eye point of the perspective view, read with readPosition and written with writePosition; it
     * stays null until readDataFrom assigns it.
     */
    private IPoint3D viewPosition;

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readDataFrom(reader);

        viewPosition = reader.readPosition();
    }

    @Override
    public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeDataTo(writer);

        writer.writePosition(viewPosition);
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
}
