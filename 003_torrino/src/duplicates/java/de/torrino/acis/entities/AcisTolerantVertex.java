/*
 * Adds a tolerance to the vertex record. The tolerance is held as a vector: newer files store
 * three values, while older files store one value that is used for all three components.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutableVector3D;

/**
 * Represents the tvertex entity type.
 * A tvertex is just like its base class, except for one additional field, TOLERANCE.
 */
public class AcisTolerantVertex extends AcisVertex {
    public static final String TAG_NAME = combineClass("tvertex", "vertex");
    /**
     * Starts as ZERO so that getters and writes never see null, even before any read.
     */
    @NotNull
    private IVector3D toleranceValue = IVector3D.ZERO;

    @Override
    @NotNull
    public String getTag(final int fileVersion) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // From INTCURVE_EXTRA_VERSION on, the stream holds X, Y and Z in that order.
        if (reader.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
            toleranceValue = new ImmutableVector3D(
                    reader.readDouble(), reader.readDouble(), reader.readDouble());
        } else {
            // An older file with a single 0.01 gives the tolerance (0.01, 0.01, 0.01).
            final double xValue = reader.readDouble();
            toleranceValue = new ImmutableVector3D(
                    xValue, xValue, xValue);
        }
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        // X is always written, and Y and Z only for newer versions, which mirrors the read.
        // Writing an older version therefore drops any Y and Z that differ from X.
        writer.writeDouble(toleranceValue.getX());
        if (writer.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
            writer.writeDouble(toleranceValue.getY());
            writer.writeDouble(toleranceValue.getZ());
        }
    }

    @Override
    public void accept(@NotNull final AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(final int fileVersion) {
        // For older versions only the scalar X is shown, matching the single value in the file.
        return super.dumpProperties(fileVersion)
                .add("Tolerance", fileVersion >= INTCURVE_EXTRA_VERSION ? toleranceValue : toleranceValue.getX());
    }
}
