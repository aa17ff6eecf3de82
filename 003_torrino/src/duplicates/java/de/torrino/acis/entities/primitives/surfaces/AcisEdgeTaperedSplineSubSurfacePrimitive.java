/*
 * Extends the tapered spline sub-surface with a draft-angle vector. It is read and written after
 * the superclass sub-surface data, and only for file format version `TAPER_VERSION` or later.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;

/**
 * An abstract tapered sub-surface which is given along an edge.
 */
public abstract class AcisEdgeTaperedSplineSubSurfacePrimitive extends AcisTaperedSplineSubSurfacePrimitive {
    //<editor-fold defaultstate="collapsed" desc="binary data components">
    private IVector3D taperDraftAngle;
    //</editor-fold>

    @Override
    protected boolean hasExtraFlag() {
        // Edge-tapered sub-surfaces always report the extra flag.
        return true;
    }

    @Override
    protected void readSubSurfaceDataFrom(final @NotNull AcisReader reader) throws AcisException {
        // The superclass data precedes the vector in the stream. For older versions no vector is
        // read, and the field stays unset.
        super.readSubSurfaceDataFrom(reader);
        if (reader.getFileFormatVersion() >= TAPER_VERSION) {
            this.taperDraftAngle = reader.readVector();
        }
    }

    @Override
    protected void writeSubSurfaceDataTo(final @NotNull AcisWriter writer) throws AcisException {
        super.writeSubSurfaceDataTo(writer);
        // Mirrors the read, with the same version check, so the stream stays aligned.
        if (writer.getFileFormatVersion() >= TAPER_VERSION) {
            writer.writeVector(this.taperDraftAngle);
        }
    }
}
