/*
 * Handles exact spline sub-surfaces. On top of the superclass data, it stores U and V intervals
 * from `EXT_CU_SF_VERSION` onward and an extension type from `VERSION_21200` onward. These are
 * written back in the same order under the same version checks. The nested enum converts between
 * extension types and their ordinals or text representations.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.Representable;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.util.Enums;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AcisExactSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {
    public static final String TAG_NAME = "exact_spl_sur";
    /**
     * Old tag name.
     */
    public static final String OLD_TAG_NAME = "exactsur";

    @Override
    public @NotNull String getTag(final int version) {
        // Always returns the current tag, whatever the version. `OLD_TAG_NAME` is never returned
        // here.
        return TAG_NAME;
    }

    private BasicAcisInterval uInterval;

    private BasicAcisInterval vInterval;

    private ExtensionType extensionType;

    @Override
    protected void readSubSurfaceDataFrom(final @NotNull AcisReader reader) throws AcisException {
        // The superclass data comes first, then the intervals, then the extension type.
        super.readSubSurfaceDataFrom(reader);
        if (reader.getFileFormatVersion() >= EXT_CU_SF_VERSION) {
            this.uInterval = new BasicAcisInterval(reader);
            this.vInterval = new BasicAcisInterval(reader);
        }
        if (reader.getFileFormatVersion() >= VERSION_21200) {
            // The stored text is turned into a constant by `fromRepresentation`, which returns
            // null for unknown text.
            this.extensionType = reader.readEnum(ExtensionType.class, ExtensionType::fromRepresentation);
        } else {
            // Older files are always unextended exact surfaces
            this.extensionType = ExtensionType.Unextended;
        }
    }

    @Override
    protected void writeSubSurfaceDataTo(final @NotNull AcisWriter writer) throws AcisException {
        super.writeSubSurfaceDataTo(writer);
        // The version checks match `readSubSurfaceDataFrom`, so the written layout is the one the
        // reader expects.
        if (writer.getFileFormatVersion() >= EXT_CU_SF_VERSION) {
            writer.writeInterval(this.uInterval);
            writer.writeInterval(this.vInterval);
        }
        if (writer.getFileFormatVersion() >= VERSION_21200) {
            writer.writeEnum(this.extensionType);
        }
    }

    @Override
    public int getDefaultDataVersion(final @NotNull AcisReader reader) {
        // The default data version is fixed and does not depend on the reader.
        return 21900;
    }

    @Override
    protected boolean hasExtraFlag() {
        // Exact sub-surfaces always report the extra flag.
        return true;
    }

    @Override
    public @NotNull Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
        // Owns no primitives.
        return NO_OWNED_PRIMITIVES;
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(final int version) {
        // The intervals and the extension type are dumped under the same version conditions that
        // govern reading them.
        return super.dumpProperties(version)
                .addIf(version >= EXT_CU_SF_VERSION,
                        "U Interval", this.uInterval,
                        "V Interval", this.vInterval)
                .addIf(version >= VERSION_21200,
                        "Extension Type", this.extensionType);
    }

    @SuppressWarnings("WeakerAccess")
    public enum ExtensionType implements Representable {
        Unextended("UNEXTENDED"),
        ExtendedG1("EXTENDED_G1"),
        Version212G2("VERSION_212_G2")
        ;

        private final @NotNull String representation;

        ExtensionType(final @NotNull String representation) {
            this.representation = representation;
        }

        /**
         * `values()` creates a new array on every call, so it is called once and cached here.
         */
        private static final ExtensionType[] VALUES = values();

        /**
         * Looks up a constant by ordinal. The result is nullable, unlike the overload that takes a
         * default.
         */
        public static @Nullable ExtensionType fromInternal(final int internal) {
            return Enums.getEnumFromOrdinal(VALUES, internal);
        }

        /**
         * `VALUES` must be declared before this static block, because static initialisers run in
         * text order. Otherwise the loop would meet a null array.
         */
        private static final Map<String, ExtensionType> VALUES_BY_REPRESENTATION = new HashMap<>();
        static {
            for (ExtensionType value: VALUES) {
                VALUES_BY_REPRESENTATION.put(value.representation, value);
            }
        }

        /**
         * Returns null for any representation that is not listed.
         */
        public static @Nullable ExtensionType fromRepresentation(final @NotNull String representation) {
            return VALUES_BY_REPRESENTATION.get(representation);
        }

        public static @NotNull ExtensionType fromInternal(final int internal, final @NotNull ExtensionType defaultValue) {
            return Enums.getEnumFromOrdinal(VALUES, internal, defaultValue);
        }

        /**
         * Falls back to `defaultValue` when the representation is not listed.
         */
        public static @NotNull ExtensionType fromRepresentation(final @NotNull String representation, final @NotNull ExtensionType defaultValue) {
            return Types.notNull(VALUES_BY_REPRESENTATION.get(representation), defaultValue);
        }

        @Override
        @SuppressWarnings("override.return")
        public @NotNull String getRepresentation(final int version) {
            // The representation is the same for every version.
            return this.representation;
        }
    }
}
