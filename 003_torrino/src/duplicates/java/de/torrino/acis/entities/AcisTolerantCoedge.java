/*
 * Reads and writes the tolerant coedge, which appends two parameters and, depending on the file
 * version, a curve link and an inline curve primitive to the plain coedge data. The version checks
 * in reading, writing and the property dump use the same two thresholds, so the three stay in
 * step. The linked curve entity counts as a sub-entity, while the inline primitive is exposed only
 * through getPrimitive.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.entities.primitives.curves.AcisNullCurvePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Collection;

/**
 * Represents the <code>tcoedge</code> entity.
 *
 * @see AcisTolerantEdge
 */
public class AcisTolerantCoedge extends AcisCoedge {
    public static final String TAG_NAME = combineClass("tcoedge", "coedge");
    /**
     * Threshold for the inline curve primitive. It is built by PORTMANTEAU from 218 and 0,
     * alongside the inherited VERSION_21200 that gates the curve link.
     */
    private static final int VERSION_21800 = AcisTool.PORTMANTEAU(218, 0);

    private double startParameter;
    private double endParameter;
    /**
     * curve1 is a link to another entity and is resolved through the reader's index binding, while
     * curve2 is a primitive stored inside this record. Both stay null for files older than their
     * thresholds.
     */
    private AcisCurve<?> curve1;
    private AcisCurvePrimitive curve2;

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        startParameter = reader.readDouble();
        endParameter = reader.readDouble();
        // Files below VERSION_21200 end after the two parameters, so both curves are left as they
        // were.
        if (reader.getFileFormatVersion() >= VERSION_21200) {
            reader.readIndexAndBind(entity -> curve1 = entityAs(entity, AcisCurve.class));
            if (reader.getFileFormatVersion() >= VERSION_21800) {
                final int hasCurve = reader.readInt();
                // A text file with a zero marker has no primitive data after it, but a binary file
                // always reads a primitive, whatever the marker says.
                if (hasCurve != 0 || reader.isBinaryFormat()) {
                    curve2 = AcisCurvePrimitive.read(reader);
                } else {
                    // A zero marker stores the shared NULL_CURVE object, so curve2 is non-null for
                    // every file at or above VERSION_21800.
                    curve2 = AcisNullCurvePrimitive.NULL_CURVE;
                }
                // TODO in binary files?
            }
        }
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        writer.writeDouble(startParameter);
        writer.writeDouble(endParameter);
        if (writer.getFileFormatVersion() >= VERSION_21200) {
            writer.writeIndex(curve1);
            if (writer.getFileFormatVersion() >= VERSION_21800) {
                // A curve2 that was never read, for example on a coedge that came from an older
                // file, is written as NULL_CURVE.
                final AcisCurvePrimitive curve = curve2 != null ? curve2 : AcisNullCurvePrimitive.NULL_CURVE;
                writer.writeInt(curve != null ? 1 : 0);
                if (curve != null) {
                    // TODO There is so much variety of what happens after the integer curve2 marker...
                    AcisCurvePrimitive.write(writer, curve); // most likely not correct
                }
            }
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
        properties.add("Tol. Start Parameter", startParameter);
        properties.add("Tol. End Parameter", endParameter);
        // The dump checks the given fileVersion, not the version the data was read with, so a dump
        // for a newer version can show curves that are still null.
        if (fileVersion >= VERSION_21200) {
            properties.addLink("Curve 1", curve1, NamedProperty.LinkType.Down);
            if (fileVersion >= VERSION_21800) {
                properties.add("Curve 2", curve2);
            }
        }
        return properties;
    }

    @NotNull
    @Override
    public Collection<AcisEntity> getSubEntities() {
        final Collection<AcisEntity> subEntities = super.getSubEntities();
        // Only the linked curve entity is a sub-entity; curve2 is a primitive and is not added.
        if (curve1 != null) {
            subEntities.add(curve1);
        }
        return subEntities;
    }

    @Nullable
    @Override
    public NamedReference<AcisPrimitive> getPrimitive() {
        // This returns null only when curve2 was never set, which is the case for files older than
        // VERSION_21800.
        return curve2 != null ? NamedReference.make("Curve 2 Primitive", curve2) : null;
    }
}
