/*
 * Handles a cylindrical summary spline sub-surface. Its U curve is read as a general curve. Its V
 * curve is a straight line built from a stored direction and position. The rest of the sub-surface
 * data is handled by the superclass's basic read and write methods, and the tag depends on the
 * file format version.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.entities.primitives.curves.AcisStraightPrimitive;
import de.torrino.annotation.NotNull;

/**
 * A cylindrical spline sub-surface.
 */
public class AcisCylindricalSplineSubSurfacePrimitive extends AcisSummarySplineSubSurfacePrimitive {
    /**
     * Tag for this class.
     */
    public static final String TAG_NAME = "cyl_spl_sur";
    /**
     * Old tag for this class
     */
    public static final String OLD_TAG_NAME = "cylsur";
    /**
     * Introduction version of this class.
     */
    public static final int INTRODUCTION_VERSION = AcisTool.PORTMANTEAU(208, 0);

    @Override
    public @NotNull String getTag(final int version) {
        // From `VERSION_21200` onward the current tag is used, and from `INTRODUCTION_VERSION` the
        // old one. Anything earlier falls back to the superclass tag.
        if (version >= VERSION_21200) {
            return TAG_NAME;
        } else if (version >= INTRODUCTION_VERSION) {
            return OLD_TAG_NAME;
        } else {
            return super.getTag(version);
        }
    }

    @Override
    protected void readSubSurfaceDataFrom(final @NotNull AcisReader reader) throws AcisException {
        // The stream order is the U curve, the V direction, the position, then the basic
        // sub-surface data.
        this.uCurve = AcisCurvePrimitive.read(reader);
        // v curve is a straight line
        final AcisStraightPrimitive vStraight = new AcisStraightPrimitive();
        vStraight.setDirection(reader.readVector());
        this.position = reader.readPosition();
        // The same position object is stored both in the field and in the straight line.
        vStraight.setPosition(this.position);
        this.vCurve = vStraight;
        super.readBasicSubSurfaceData(reader);
    }

    @Override
    protected void writeSubSurfaceDataTo(final @NotNull AcisWriter writer) throws AcisException {
        AcisCurvePrimitive.write(writer, this.uCurve);
        // The cast relies on `vCurve` being the straight line that `readSubSurfaceDataFrom` sets.
        writer.writeVector(((AcisStraightPrimitive) this.vCurve).getDirection());
        writer.writePosition(this.position);
        super.writeBasicSubSurfaceData(writer);
    }

    @Override
    protected boolean hasExtraFlag() {
        // Cylindrical sub-surfaces always report the extra flag.
        return true;
    }
}
