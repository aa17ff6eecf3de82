/*
 * Reads and writes an offset surface record: the complete underlying surface, the offset distance,
 * explicit u and v intervals for formats before APPROX_SUMMARY_VERSION, and a reversal flag. Later
 * formats add a reflected flag, two further flags and the basic sub-surface data. The optional
 * fields sit in nested version tests, so a field is present only when the fields of every lower
 * threshold in its chain are also present. Reading and writing use identical tests in identical
 * order so a record round-trips. The underlying surface is the only owned primitive reported.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Primitives;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

/**
 * A {@link AcisSurfacePrimitive}, which is an offset surface.
 */
public class AcisOffsetSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {

    /** Tag name. */
    public static final String TAG_NAME = "off_spl_sur";
    /** Old tag name. */
    public static final String OLD_TAG_NAME = "offsur";
    /**
     * Version starting from which {@link #flag1} is exported into the file.
     */
    private static final int FLAG1_VERSION = AcisTool.PORTMANTEAU(215, 0);
    /**
     * Version starting from which {@link #flag2} is exported into the file.
     */
    private static final int FLAG2_VERSION = AcisTool.PORTMANTEAU(216, 0);

    /**
     * Read and written as a whole nested surface record, ahead of all scalar fields.
     */
    private AcisSurfacePrimitive originalSurface;
    private double offsetDistance;
    private boolean directionReversed;
    private boolean reflected;
    private boolean flag1;
    private boolean flag2;

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDefaultDataVersion(@NotNull AcisReader reader) {
        return DEFAULT_DATA_VERSION;
    }

    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    @NotNull
    public String getTag(int version) {
        return TAG_NAME;
    }

    @Override
    protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
        originalSurface = AcisSurfacePrimitive.read(reader);
        offsetDistance = reader.readDouble();
        // Older formats store the intervals inline as four doubles (u start, u end, v start, v
        // end); newer ones carry them within the basic sub-surface data instead.
        if (reader.getFileFormatVersion() < APPROX_SUMMARY_VERSION) {
            intervalU = new BasicAcisInterval(reader.readDouble(), reader.readDouble());
            intervalV = new BasicAcisInterval(reader.readDouble(), reader.readDouble());
        }
        directionReversed = reader.readBool(AcisBooleanEnum.DIRECTION_REVERSED);
        // Everything below requires OFFSET_REV_VERSION, so the basic sub-surface data is only read
        // when this test and the APPROX_SUMMARY_VERSION test both pass.
        if (reader.getFileFormatVersion() >= OFFSET_REV_VERSION) {
            reflected = reader.readBool(AcisBooleanEnum.DIRECTION_REVERSED);
            // Nested so that a file at FLAG2_VERSION or later reads flag1 before flag2.
            if (reader.getFileFormatVersion() >= FLAG1_VERSION) {
                flag1 = reader.readBool(AcisBooleanEnum.BOOL);
                if (reader.getFileFormatVersion() >= FLAG2_VERSION) {
                    flag2 = reader.readBool(AcisBooleanEnum.BOOL);
                }
            }
            if (reader.getFileFormatVersion() >= APPROX_SUMMARY_VERSION) {
                readBasicSubSurfaceData(reader);
            }
        }
    }

    @Override
    protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
        AcisSurfacePrimitive.write(writer, originalSurface);
        writer.writeDouble(offsetDistance);
        // When writing an older format, intervalU and intervalV must already be set, since they
        // are dereferenced here.
        if (writer.getFileFormatVersion() < APPROX_SUMMARY_VERSION) {
            writer.writeDouble(intervalU.getStart());
            writer.writeDouble(intervalU.getEnd());
            writer.writeDouble(intervalV.getStart());
            writer.writeDouble(intervalV.getEnd());
        }
        writer.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, directionReversed);
        // The same nested tests as in reading, so the writer emits exactly the fields the reader
        // will expect for this version.
        if (writer.getFileFormatVersion() >= OFFSET_REV_VERSION) {
            writer.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, reflected);
            if (writer.getFileFormatVersion() >= FLAG1_VERSION) {
                writer.writeBool(AcisBooleanEnum.BOOL, flag1);
                if (writer.getFileFormatVersion() >= FLAG2_VERSION) {
                    writer.writeBool(AcisBooleanEnum.BOOL, flag2);
                }
            }
            if (writer.getFileFormatVersion() >= APPROX_SUMMARY_VERSION) {
                writeBasicSubSurfaceData(writer);
            }
        }
    }

    @Override
    @NotNull
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        final Collection<NamedReference<AcisPrimitive>> result = new LinkedList<>();
        // A new list on each call that names only the underlying surface.
        result.add(NamedReference.make("Original Surface", originalSurface));
        return result;
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int version) {
        // addIf entries appear only for versions that store the field, matching the tests used in
        // reading and writing.
        return super.dumpProperties(version)
                .add("Offset Distance", offsetDistance)
                .addIf(version < APPROX_SUMMARY_VERSION, "U Interval", intervalU, "V Interval", intervalV)
                .add("Direction Reversed", directionReversed)
                .addIf(version >= OFFSET_REV_VERSION, "Reflected", reflected)
                .addIf(version >= FLAG1_VERSION, "Flag 1", flag1)
                .addIf(version >= FLAG2_VERSION, "Flag 2", flag2)
                ;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AcisOffsetSplineSubSurfacePrimitive)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        AcisOffsetSplineSubSurfacePrimitive that = (AcisOffsetSplineSubSurfacePrimitive) o;
        // The offset distance is compared with Primitives.areEqual and hashed boxed via
        // Primitives.boxed, keeping equals and hashCode built on the same value.
        return Primitives.areEqual(that.offsetDistance, offsetDistance) &&
                directionReversed == that.directionReversed &&
                reflected == that.reflected &&
                flag1 == that.flag1 &&
                flag2 == that.flag2 &&
                Objects.equals(originalSurface, that.originalSurface);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), originalSurface, Primitives.boxed(offsetDistance), directionReversed, reflected, flag1, flag2);
    }

}
