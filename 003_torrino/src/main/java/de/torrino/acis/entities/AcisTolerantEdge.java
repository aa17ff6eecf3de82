/*
 * Extends the edge record with a tolerance and, from INTCURVE_EXTRA_VERSION on, an integer that
 * follows it. The same version check gates reading, writing and the property dump.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;

/**
 * Represents the tedge entity.
 * A tolerant edge entity differs from the edge entity by its additional tolerance field
 * and, in newer file versions, an additional integer version.
 *
 * @see AcisTolerantCoedge
 */
public class AcisTolerantEdge extends AcisEdge {
    public AcisTolerantEdge(@NotNull AcisFile file) {
        super(file);
    }

    public static final String TAG_NAME = combineClass("tedge", "edge");

    private double toleranceValue;
    /**
     * Left at 0 for edges read from files older than INTCURVE_EXTRA_VERSION.
     */
    private int version;

    @NotNull
    @Override
    public String getTag(final int fileVersion) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // The tolerance comes right after all inherited edge data and is present in every version.
        toleranceValue = reader.readDouble();
        // The integer is read only for newer files, and writeOwnDataTo writes it under the same
        // check, so round trips keep the record length.
        if (reader.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
            version = reader.readInt();
        }
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        writer.writeDouble(toleranceValue);
        if (writer.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
            writer.writeInt(version);
        }
    }

    @Override
    public void accept(@NotNull final AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(final int fileVersion) {
        final NamedPropertyList properties = super.dumpProperties(fileVersion);
        properties.add("Tolerance", toleranceValue);
        // The version shown depends on the fileVersion argument, so for older data it can show the
        // default 0.
        if (fileVersion >= INTCURVE_EXTRA_VERSION) {
            properties.add("Version", version);
        }
        return properties;
    }

}
