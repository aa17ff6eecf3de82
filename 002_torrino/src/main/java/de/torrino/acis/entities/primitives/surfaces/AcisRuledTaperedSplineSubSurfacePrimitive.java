/*
 * Extends the edge-tapered spline sub-surface with a taper angle and an integer U rule, both gated
 * by file version and appended after the parent's data on read and write. The angle is stored as
 * its sine followed by its cosine. Equality and hashing add only the U rule to the parent's
 * checks.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.util.Objects;

/**
 * A ruled tapered spline surface.
 * <p><b><i>Tag name: <code>ruled_tpr_spl_sur</code></i></b></p>
 * (old tag name was <code>ruledtapersur</code>)
 * <table border='1'><tr><td><code>
 * <ol style='border-bottom: 2px solid; border-top: 2px solid; margin-bottom: 0; margin-top: 0'>
 * <li>data of {@link AcisEdgeTaperedSplineSubSurfacePrimitive}</li>
 * <li><i>if version&nbsp;&gt;= {@value TAPER_VERSION}:</i></li>
 * <ol>
 * <li>angle (sine and cosine)</li>
 * <li><i>if version&nbsp;&gt;= {@value TAPER_U_RULED_VERSION}:</i> U rule (integer)</li>
 * </ol>
 * </ol>
 * </code></td></tr></table>
 * <p><sub><b>Parent</b>: {@link AcisEdgeTaperedSplineSubSurfacePrimitive}</sub></p>
 */
public class AcisRuledTaperedSplineSubSurfacePrimitive extends AcisEdgeTaperedSplineSubSurfacePrimitive {
    /** The name of this primitive. */
    public static final String TAG_NAME = "ruled_tpr_spl_sur";
    public static final String OLD_TAG_NAME = "ruledtapersur";

    /** The U rule. */
    private int uRule;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    @NotNull
    public String getTag(int version) {
        return TAG_NAME;
    }

    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readSubSurfaceDataFrom(reader);
        if (reader.getFileFormatVersion() >= TAPER_VERSION) {
            // The first value read is the sine and is passed as the first argument, which matches
            // the sine-then-cosine order written below. Java evaluates arguments left to right, so
            // the two reads happen in that order.
            angle = Angle.atan2(reader.readDouble(), reader.readDouble());
            if (reader.getFileFormatVersion() >= TAPER_U_RULED_VERSION) {
                // The U rule is stored only from TAPER_U_RULED_VERSION on. Older files leave uRule
                // at its current value, which is 0 on a new instance.
                uRule = reader.readInt();
            }
        }
    }

    @Override
    protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeSubSurfaceDataTo(writer);
        if (writer.getFileFormatVersion() >= TAPER_VERSION) {
            // The sine is written before the cosine to mirror readSubSurfaceDataFrom. Swapping
            // them would change the angle on read-back.
            writer.writeDouble(angle.sin());
            writer.writeDouble(angle.cos());
            if (writer.getFileFormatVersion() >= TAPER_U_RULED_VERSION) {
                writer.writeInt(uRule);
            }
        }
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int version) {
        // addIf adds an entry only when its version condition holds, so the dump lists just the
        // fields that the given version stores.
        return super.dumpProperties(version)
                .addIf(version >= TAPER_VERSION,         "Angle", angle)
                .addIf(version >= TAPER_U_RULED_VERSION, "U Rule",  uRule);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AcisRuledTaperedSplineSubSurfacePrimitive)) return false;
        if (!super.equals(o)) return false;
        AcisRuledTaperedSplineSubSurfacePrimitive that = (AcisRuledTaperedSplineSubSurfacePrimitive) o;
        // Only uRule is compared here. Every other field is left to the parent's equals.
        return uRule == that.uRule;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), uRule);
    }
}
