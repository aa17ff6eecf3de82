/*
 * Serializes a tube sub-surface as a radius followed by one curve, and reports that curve as owned
 * and the radius as a property. It has no extra flag and a default data version of 0, and it is
 * tagged with the old tag name whatever version is asked for.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.annotation.NotNull;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Tube spline surface entity.
 *
 */
public class AcisTubeSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {
    /**
     * The old name of this primitive.
     */
    public static final String OLD_TAG_NAME = "tubesur";

    private double radius;
    private AcisCurvePrimitive curve;

    @Override
    public int getDefaultDataVersion(@NotNull AcisReader reader) {
        return 0;
    }

    @Override
    protected boolean hasExtraFlag() {
        return false;
    }

    @Override
    public @NotNull String getTag(int version) {
        // This returns OLD_TAG_NAME.
        return OLD_TAG_NAME;
    }

    /**
     * The radius comes first, then the curve; no base sub-surface data is read, and
     * writeSubSurfaceDataTo emits exactly the same two items, so the stream stays symmetric.
     */
    @Override
    protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
        radius = reader.readDouble();
        curve = AcisCurvePrimitive.read(reader);
    }

    @Override
    protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
        writer.writeDouble(radius);
        AcisCurvePrimitive.write(writer, curve);
    }

    @Override
    public @NotNull Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        Collection<NamedReference<AcisPrimitive>> result = new LinkedList<>();
        result.add(NamedReference.make("Curve", curve));
        return result;
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(int version) {
        return super.dumpProperties(version)
                .add("Radius", radius);
    }
}
