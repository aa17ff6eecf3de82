/*
 * Adds the taper angle to the edge-tapered spline data for the swept variant. Reading and writing
 * first run the superclass code and then, from TAPER_VERSION on, handle the angle as a sine and
 * cosine pair.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

/**
 * Tagged entity <i>swept_tpr_spl_sur</i>.
 *
 */
public class AcisSweptTaperedSplineSubSurfacePrimitive extends AcisEdgeTaperedSplineSubSurfacePrimitive {
    /**
     * The name of this primitive.
     */
    public static final String TAG_NAME = "swept_tpr_spl_sur";

    /**
     * The old name of this primitive.
     */
    public static final String OLD_TAG_NAME = "swepttapersur";


    @Override
    public @NotNull String getTag(int version) {
        return TAG_NAME;
    }

    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readDataFrom(reader);
        // Only files from TAPER_VERSION on carry the angle after the superclass data; the first
        // double read is the sine.
        if (reader.getFileFormatVersion() >= TAPER_VERSION) {
            angle = Angle.atan2(reader.readDouble(), reader.readDouble());
        }
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeDataTo(writer);
        // Sine before cosine, the order in which the reader passes them into atan2.
        if (writer.getFileFormatVersion() >= TAPER_VERSION) {
            writer.writeDouble(angle.sin());
            writer.writeDouble(angle.cos());
        }
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(int version) {
        NamedPropertyList result = super.dumpProperties(version);
        // The angle is listed only for versions in which this class stores it.
        return result.addIf(version >= TAPER_VERSION, "Angle", angle);
    }
}
