/*
 * Reads and writes the ACIS law_spl_sur sub-surface, which is defined by one basic law plus a
 * counted list of further laws. For format versions before APPROX_SUMMARY_VERSION, the U and V
 * intervals are stored here as four raw doubles ahead of the laws. For later versions this method
 * skips them. The laws are then followed by the basic sub-surface data shared through the
 * superclass. All laws are exposed as owned sub-objects rather than primitives, and dumpProperties
 * shows the intervals only under the same version condition that governs reading.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.laws.AcisLaw;
import de.torrino.annotation.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * ACIS {@code law_spl_sur} subsurface.
 * Besides the basic law there may be additional laws.
 *
 * @see de.torrino.acis.laws.AcisLaw
 */
public class AcisLawSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {
    public static final String TAG_NAME = "law_spl_sur";
    /**
     * Not returned by getTag, which always returns TAG_NAME.
     */
    public static final String OLD_TAG_NAME = "lawsur";

    private AcisLaw law;
    /**
     * Only assigned in readSubSurfaceDataFrom, so writeSubSurfaceDataTo and getOwnedSubObjects
     * need a prior read.
     */
    private List<AcisLaw> otherLaws;

    public AcisLawSplineSubSurfacePrimitive() {
        super();
        // Gives a freshly built instance a law object, and reading later replaces it with one
        // parsed from the stream.
        law = new AcisLaw();
    }

    @Override
    public int getDefaultDataVersion(@NotNull final AcisReader acisReader) {
        return DEFAULT_DATA_VERSION;
    }

    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    @NotNull
    public String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readSubSurfaceDataFrom(@NotNull final AcisReader reader) throws AcisException {
        // Before the approximation summary version, the intervals come as start and end doubles: U
        // start, U end, V start, V end.
        if (reader.getFileFormatVersion() < APPROX_SUMMARY_VERSION) {
            intervalU = new BasicAcisInterval(reader.readDouble(), reader.readDouble());
            intervalV = new BasicAcisInterval(reader.readDouble(), reader.readDouble());
        }
        law = new AcisLaw(reader);

        // A count of 0 yields an empty list, and with a count of 2 exactly two more laws are
        // parsed before the basic sub-surface data.
        final int otherLawCount = reader.readInt();
        otherLaws = new ArrayList<>();
        for (int i = 0; i < otherLawCount; i++) {
            otherLaws.add(new AcisLaw(reader));
        }
        // The basic sub-surface data comes after all laws, so it must be read last, mirroring the
        // write order.
        super.readBasicSubSurfaceData(reader);
    }

    @Override
    protected void writeSubSurfaceDataTo(@NotNull final AcisWriter writer) throws AcisException {
        // This uses the same version test as reading, so a file written at a given version reads
        // back with the same layout.
        if (writer.getFileFormatVersion() < APPROX_SUMMARY_VERSION) {
            writer.writeDouble(intervalU.getStart());
            writer.writeDouble(intervalU.getEnd());
            writer.writeDouble(intervalV.getStart());
            writer.writeDouble(intervalV.getEnd());
        }
        law.writeDataTo(writer);

        // The count is written from the list size, so it always agrees with the number of laws
        // that follow.
        writer.writeInt(otherLaws.size());
        for (final AcisLaw otherLaw : otherLaws) {
            otherLaw.writeDataTo(writer);
        }
        super.writeBasicSubSurfaceData(writer);
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        return NO_OWNED_PRIMITIVES;
    }

    @NotNull
    @Override
    public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        // Adds to the collection returned by the superclass, so that collection must be mutable.
        final Collection<NamedReference<AcisSubObject>> ownedSubObjects = super.getOwnedSubObjects();
        ownedSubObjects.add(NamedReference.make("Basic Law", law));
        int i = 0;
        for (final AcisLaw otherLaw : otherLaws) {
            // The pre-increment numbers additional laws from 1, for example "Additional Law 1" and
            // "Additional Law 2" for two entries.
            ownedSubObjects.add(NamedReference.make(String.format("Additional Law %d", ++i), otherLaw));
        }
        return ownedSubObjects;
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(final int formatVersion) {
        // law already included as sub-object
        final NamedPropertyList superProperties = super.dumpProperties(formatVersion);
        // intervals are only stored here for versions before the approximation summary
        if (formatVersion < APPROX_SUMMARY_VERSION) {
            superProperties.add("U Interval", intervalU);
            superProperties.add("V Interval", intervalV);
        }
        return superProperties;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AcisLawSplineSubSurfacePrimitive)) return false;
        if (!super.equals(o)) return false;
        final AcisLawSplineSubSurfacePrimitive that = (AcisLawSplineSubSurfacePrimitive) o;
        // Intervals are not compared here, so any equality of intervals depends on super.equals.
        return Objects.equals(law, that.law) &&
            Objects.equals(otherLaws, that.otherLaws);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), law, otherLaws);
    }
}
