/*
 * Reads and writes the ACIS loft_spl_sur sub-surface, which stores a counted list of
 * curve-and-knot pairs followed by an integer, two intervals, four boolean flags and another
 * integer. From ADDITIONAL_INT_VERSION onward a further integer follows. After these fields,
 * reading and writing hand over to the superclass for the remaining sub-surface data. The nested
 * CurveWithKnot class handles each pair and swaps the order of knot and curve depending on the
 * file format version. Curves are exposed as numbered owned sub-objects, and the object owns no
 * primitives.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisObject;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisCurveOnSurface;
import de.torrino.annotation.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * ACIS lofting subsurface object (TAG: "loft_spl_sur")
 * Added in ACIS File Format version 21200!
 */
public class AcisLoftingSubSurfacePrimitive extends AcisSubSurfacePrimitive {
    public static final String TAG_NAME = "loft_spl_sur";
    @SuppressWarnings("MagicNumber")
    public final int LOFT_SURFACE_INTRODUCTION_VERSION = AcisTool.PORTMANTEAU(212, 0);
    /**
     * Returned by getDefaultDataVersion, one step above the introduction version.
     */
    public static final int LOFT_SURFACE_DEFAULT_DATA_VERSION = AcisTool.PORTMANTEAU(212, 1);

    /**
     * introduction version of additional stored integer
     */
    @SuppressWarnings("MagicNumber")
    private final int ADDITIONAL_INT_VERSION = AcisTool.PORTMANTEAU(216, 0);

    /**
     * Only assigned by readSubSurfaceDataFrom, so writing or listing sub-objects needs a prior
     * read.
     */
    private List<CurveWithKnot> curvesWithKnots;
    private int unknown1;
    private BasicAcisInterval interval1;
    private BasicAcisInterval interval2;
    private boolean flag1;
    private boolean flag2;
    private boolean flag3;
    private boolean flag4;
    private int unknown2;
    /**
     * Keeps its default of 0 when the file predates ADDITIONAL_INT_VERSION, and in that case it is
     * also not written.
     */
    private int unknown3;

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    public int getDefaultDataVersion(@NotNull final AcisReader acisReader) {
        return LOFT_SURFACE_DEFAULT_DATA_VERSION;
    }

    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    protected void readSubSurfaceDataFrom(@NotNull final AcisReader reader) throws AcisException {
        // Reads the count first and then exactly that many pairs, so a count of 0 leaves an empty
        // list.
        final int curveCount = reader.readInt();
        this.curvesWithKnots = new ArrayList<>();
        for (int i = 0; i < curveCount; i++) {
            this.curvesWithKnots.add(new CurveWithKnot(reader));
        }
        unknown1 = reader.readInt();
        this.interval1 = new BasicAcisInterval(reader);
        this.interval2 = new BasicAcisInterval(reader);

        // The four flags are read in a fixed sequence with the plain BOOL encoding, matching the
        // writes in writeSubSurfaceDataTo.
        this.flag1 = reader.readBool(AcisBooleanEnum.BOOL);
        this.flag2 = reader.readBool(AcisBooleanEnum.BOOL);
        this.flag3 = reader.readBool(AcisBooleanEnum.BOOL);
        this.flag4 = reader.readBool(AcisBooleanEnum.BOOL);
        unknown2 = reader.readInt();

        // For files older than ADDITIONAL_INT_VERSION, no integer is stored here and reading
        // continues straight into the superclass data.
        if (reader.getFileFormatVersion() >= ADDITIONAL_INT_VERSION) {
            this.unknown3 = reader.readInt();
        }
        // Superclass data is read after all loft fields, and writeSubSurfaceDataTo keeps the same
        // position for it.
        super.readSubSurfaceDataFrom(reader);
    }


    @Override
    protected void writeSubSurfaceDataTo(@NotNull final AcisWriter writer) throws AcisException {
        // Writes the list size as the count, so the reader consumes exactly the pairs written
        // after it.
        writer.writeInt(curvesWithKnots.size());
        for (final CurveWithKnot curveWithKnot : curvesWithKnots) {
            curveWithKnot.writeDataTo(writer);
        }
        writer.writeInt(unknown1);
        writer.writeInterval(interval1);
        writer.writeInterval(interval2);
        writer.writeBool(AcisBooleanEnum.BOOL, flag1);
        writer.writeBool(AcisBooleanEnum.BOOL, flag2);
        writer.writeBool(AcisBooleanEnum.BOOL, flag3);
        writer.writeBool(AcisBooleanEnum.BOOL, flag4);
        writer.writeInt(unknown2);

        // Uses the writer's version, so writing to an older format drops unknown3 even if a newer
        // file supplied it.
        if (writer.getFileFormatVersion() >= ADDITIONAL_INT_VERSION) {
            writer.writeInt(unknown3);
        }
        super.writeSubSurfaceDataTo(writer);
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        return NO_OWNED_PRIMITIVES;
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        // Adds to the superclass collection, so that collection must be mutable.
        final Collection<NamedReference<AcisSubObject>> ownedSubObjects = super.getOwnedSubObjects();
        int i = 0;
        for (final CurveWithKnot curveWithKnot : this.curvesWithKnots) {
            // Numbering starts at 0 through post-increment, so two curves appear as "Curve 0" and
            // "Curve 1".
            ownedSubObjects.add(NamedReference.make(String.format("Curve %d", i++), curveWithKnot));
        }
        return ownedSubObjects;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AcisLoftingSubSurfacePrimitive)) return false;
        if (!super.equals(o)) return false;
        final AcisLoftingSubSurfacePrimitive that = (AcisLoftingSubSurfacePrimitive) o;
        return LOFT_SURFACE_INTRODUCTION_VERSION == that.LOFT_SURFACE_INTRODUCTION_VERSION &&
            ADDITIONAL_INT_VERSION == that.ADDITIONAL_INT_VERSION &&
            unknown1 == that.unknown1 &&
            flag1 == that.flag1 &&
            flag2 == that.flag2 &&
            flag3 == that.flag3 &&
            flag4 == that.flag4 &&
            unknown2 == that.unknown2 &&
            unknown3 == that.unknown3 &&
            Objects.equals(curvesWithKnots, that.curvesWithKnots) &&
            Objects.equals(interval1, that.interval1) &&
            Objects.equals(interval2, that.interval2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), LOFT_SURFACE_INTRODUCTION_VERSION, ADDITIONAL_INT_VERSION,
            curvesWithKnots, unknown1, interval1, interval2, flag1, flag2, flag3, flag4, unknown2, unknown3);
    }

    /**
     * Paired sub-object of a {@link AcisCurveOnSurface} and a knot value.
     */
    public static class CurveWithKnot implements AcisObject, AcisSubObject {

        /**
         * Created up front because readDataFrom fills the curve in place instead of replacing it.
         */
        @NotNull
        private AcisCurveOnSurface curve = new AcisCurveOnSurface();
        private double knot;

        /**
         * Parses the pair immediately, so the constructor requires a reader positioned at a pair.
         */
        CurveWithKnot(@NotNull final AcisReader reader) throws AcisException {
            readDataFrom(reader);
        }

        @Override
        public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
            // At format version 21500 or later the knot precedes the curve, and in older files it
            // follows the curve.
            if (reader.getFileFormatVersion() >= 21500) {
                this.knot = reader.readDouble();
                this.curve.readDataFrom(reader);
            } else {
                this.curve.readDataFrom(reader);
                this.knot = reader.readDouble();
            }
        }

        @Override
        public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
            // Mirrors readDataFrom, so the version threshold here must always change together with
            // the reading side.
            if (writer.getFileFormatVersion() >= 21500) {
                writer.writeDouble(this.knot);
                this.curve.writeDataTo(writer);
            } else {
                this.curve.writeDataTo(writer);
                writer.writeDouble(this.knot);
            }
        }

        @NotNull
        @Override
        public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
            return NO_OWNED_PRIMITIVES;
        }

        @NotNull
        @Override
        public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
            // The curve is reported as a single owned sub-object, so dumpProperties lists only the
            // knot.
            return Collections.singleton(NamedReference.make("Curve", curve));
        }

        @Override
        @NotNull
        public NamedPropertyList dumpProperties(final int formatVersion) {
            return new NamedPropertyList(getClass(), "<curve-with-knot>")
                .add("Knot", knot)
                ;
        }
    }
}
