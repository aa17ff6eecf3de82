/*
 * Reads and writes the ACIS "skin_spl_sur" spline subsurface and exposes its curves to the entity
 * tree. readSubSurfaceDataFrom and writeSubSurfaceDataTo handle three option flags
 * (ARCWISE_SKIN_VERSION and newer), a counted list of skin curves, and a counted list of path
 * curves (LOFT_LAW_VERSION and newer), then pass on to the superclass. Skin curves are listed as
 * owned subobjects and path curves as owned primitives, while dumpProperties lists only the flags.
 * skinCurves gets its value only from reading, so the write and listing methods expect a read to
 * have happened first.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisBooleanEnum;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.entities.primitives.curves.AcisSkinCurveOnSurface;
import de.torrino.annotation.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Implementation of <code>skin_spl_sur</code>.
 */
public class AcisSkinSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {
    public static final String TAG_NAME = "skin_spl_sur";

    /**
     * The old name of that class was 'skinsur'.
     */
    public static final String OLD_TAG_NAME = "skinsur";

    /**
     * Text tokens ISO and ARC that the arc-length flag is read and written with.
     */
    private static final AcisBooleanEnum ARC_LENGTH = new BasicAcisBooleanEnum("ISO", "ARC");
    /**
     * Text tokens SKIN and PERPENDICULAR for the perpendicular option.
     */
    private static final AcisBooleanEnum PERP_OPTION = new BasicAcisBooleanEnum("SKIN", "PERPENDICULAR");

    private boolean skin2p1Surface;
    private boolean arcLengthParametrization;
    private boolean perpendicularOption;

    /**
     * Set only by readSubSurfaceDataFrom; the write and subobject methods iterate it without a
     * null check.
     */
    private List<AcisSkinCurveOnSurface> skinCurves;
    /**
     * Stays null unless the read format was LOFT_LAW_VERSION or newer; each place that uses it
     * deals with that case.
     */
    private List<AcisCurvePrimitive> pathCurves;

    @Override
    public int getDefaultDataVersion(final @NotNull AcisReader reader) {
        return DEFAULT_DATA_VERSION;
    }

    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    public @NotNull String getTag(final int version) {
        return TAG_NAME;
    }

    @Override
    protected void readSubSurfaceDataFrom(final @NotNull AcisReader reader) throws AcisException {
        // Files older than ARCWISE_SKIN_VERSION have no flags, so the fields keep their current
        // values.
        if (reader.getFileFormatVersion() >= ARCWISE_SKIN_VERSION) {
            skin2p1Surface = reader.readBool(AcisBooleanEnum.LONG_BOOL);
            arcLengthParametrization = reader.readBool(ARC_LENGTH);
            perpendicularOption = reader.readBool(PERP_OPTION);
        }
        // Skin curves
        final int nSkinCurves = reader.readInt();
        // A fresh list is made so that reading again replaces the curves instead of adding to
        // them.
        skinCurves = new ArrayList<>();
        for (int i = 0; i < nSkinCurves; ++i) {
            final AcisSkinCurveOnSurface skinCurve = new AcisSkinCurveOnSurface();
            skinCurve.readDataFrom(reader);
            skinCurves.add(skinCurve);
        }
        // Path curves
        if (reader.getFileFormatVersion() >= LOFT_LAW_VERSION) {
            final int nPathCurves = reader.readInt();
            pathCurves = new ArrayList<>();
            for (int i = 0; i < nPathCurves; ++i) {
                // The shared read method is used for each path curve.
                pathCurves.add(AcisCurvePrimitive.read(reader));
            }
        }
        // Superclass subsurface data follows this class's fields, so the order here must match the
        // write.
        super.readSubSurfaceDataFrom(reader);
    }

    @Override
    protected void writeSubSurfaceDataTo(final @NotNull AcisWriter writer) throws AcisException {
        // Flags are left out for older formats, mirroring the read.
        if (writer.getFileFormatVersion() >= ARCWISE_SKIN_VERSION) {
            writer.writeBool(AcisBooleanEnum.LONG_BOOL, skin2p1Surface);
            writer.writeBool(ARC_LENGTH, arcLengthParametrization);
            writer.writeBool(PERP_OPTION, perpendicularOption);
        }
        // Skin curves
        writer.writeInt(skinCurves.size());
        for (final AcisSkinCurveOnSurface skinCurve : skinCurves) {
            skinCurve.writeDataTo(writer);
        }
        // Path curves
        if (writer.getFileFormatVersion() >= LOFT_LAW_VERSION) {
            // Writing this version or newer when pathCurves was never read (an older source)
            // writes an empty list.
            final List<AcisCurvePrimitive> curves = pathCurves != null ? pathCurves : new ArrayList<>();
            // Writes 0 for an object read from an older source, so a reader of the new format
            // still finds a count.
            writer.writeInt(curves.size());
            for (final AcisCurvePrimitive pathCurve : curves) {
                AcisCurvePrimitive.write(writer, pathCurve);
            }
        }
        super.writeSubSurfaceDataTo(writer);
    }

    @Override
    public @NotNull Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        // A missing path-curve list shows up as the shared empty collection.
        if (pathCurves == null) return NO_OWNED_PRIMITIVES;
        final Collection<NamedReference<AcisPrimitive>> result = new ArrayList<>(pathCurves.size());
        for (int i = 0; i < pathCurves.size(); ++i) {
            // Names are numbered from zero by list position, e.g. "Path Curve #0", "Path Curve
            // #1".
            result.add(NamedReference.make("Path Curve #" + i, pathCurves.get(i)));
        }
        return result;
    }

    @Override
    public @NotNull Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
        // Skin curves are added to the collection the superclass returned, after its entries.
        final Collection<NamedReference<AcisSubObject>> result = super.getOwnedSubObjects();
        // Add skin curves
        int skinCurveIndex = 0;
        for (final AcisSkinCurveOnSurface skinCurve : skinCurves) {
            // Names are numbered from zero, e.g. "Skin Curve 0"; the counter goes up after each
            // use.
            result.add(NamedReference.make(String.format("Skin Curve %d", skinCurveIndex++), skinCurve));
        }
        return result;
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(final int version) {
        final NamedPropertyList result = super.dumpProperties(version);
        // The curves are not listed here; they show up through the owned-object methods.
        if (version >= ARCWISE_SKIN_VERSION) {
            result.add("Skin 2P1 Surface", skin2p1Surface);
            result.add("Use Arc Length", arcLengthParametrization);
            result.add("Perpendicular Option", perpendicularOption);
        }
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AcisSkinSplineSubSurfacePrimitive)) return false;
        if (!super.equals(o)) return false;

        final AcisSkinSplineSubSurfacePrimitive that = (AcisSkinSplineSubSurfacePrimitive) o;
        // Lists are compared element by element in order, and a null pathCurves equals only
        // another null.
        return skin2p1Surface == that.skin2p1Surface
                && arcLengthParametrization == that.arcLengthParametrization
                && perpendicularOption == that.perpendicularOption
                && Objects.equals(skinCurves, that.skinCurves)
                && Objects.equals(pathCurves, that.pathCurves);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), skin2p1Surface, arcLengthParametrization, perpendicularOption, skinCurves, pathCurves);
    }
}
