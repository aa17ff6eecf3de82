/*
 * Reads and writes a material-mapping attribute made of three mode ints and a 4x4 double matrix,
 * stored after the base ADESK data. Each mode int is the ordinal of a constant in one of the
 * nested enums. Reading maps each int through fromInternal with Inherit as the default. Writing
 * stores ordinal(), so the order of the constants sets the file encoding. The matrix is a final
 * object filled in place, row by row. The dump shows all four values.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.Matrix4X4;
import de.torrino.util.Enums;

/**
 * Mapper attribute for ADESK materials.
 */
public class AdeskMaterialMapperAttribute extends AdeskAttribute {

    /**
     * The tag name of this attribute.
     */
    @SuppressWarnings("WeakerAccess") public static final String TAG_NAME = combineClass("materialmapper", AdeskAttribute.TAG_NAME);

    @Override
    public @NotNull String getTag(int fileFormatVersion) {
        return TAG_NAME;
    }

    /**
     * Mapping modes.
     */
    public enum Mapping {
        /**
         * Constants are stored by ordinal: Inherit 0, Planar 1, Box 2, Cylinder 3, Sphere 4.
         * Reordering or inserting constants changes how existing files are read.
         */
        Inherit,
        Planar,
        Box,
        Cylinder,
        Sphere;

        /**
         * values() is cached here, so each lookup indexes this one array.
         */
        private static final Mapping[] VALUES = values();

        @SuppressWarnings("WeakerAccess")
        public static @Nullable Mapping fromInternal(int intMode) {
            return Enums.getEnumFromOrdinal(VALUES, intMode);
        }

        public static @NotNull Mapping fromInternal(int intMode, @NotNull Mapping defaultMode) {
            return Enums.getEnumFromOrdinal(VALUES, intMode, defaultMode);
        }
    }

    /**
     * Tiling modes.
     */
    public enum Tiling {
        /**
         * Stored by ordinal: Inherit 0, Tile 1, Crop 2, Clamp 3, Mirror 4. The order must stay
         * fixed.
         */
        Inherit,
        Tile,
        Crop,
        Clamp,
        Mirror;

        private static final Tiling[] VALUES = values();

        @SuppressWarnings("WeakerAccess")
        public static @Nullable Tiling fromInternal(int intMode) {
            return Enums.getEnumFromOrdinal(VALUES, intMode);
        }

        public static @NotNull Tiling fromInternal(int intMode, @NotNull Tiling defaultMode) {
            return Enums.getEnumFromOrdinal(VALUES, intMode, defaultMode);
        }
    }

    /**
     * Auto transformation modes.
     */
    public enum AutoTransform {
        /**
         * Stored by ordinal: Inherit 0, None 1, Object 2, Model 3. The order must stay fixed.
         */
        Inherit,
        None,
        Object,
        Model;

        private static final AutoTransform[] VALUES = values();

        @SuppressWarnings("WeakerAccess")
        public static @Nullable AutoTransform fromInternal(int intMode) {
            return Enums.getEnumFromOrdinal(VALUES, intMode);
        }

        public static @NotNull AutoTransform fromInternal(int intMode, @NotNull AutoTransform defaultMode) {
            return Enums.getEnumFromOrdinal(VALUES, intMode, defaultMode);
        }
    }

    /**
     * All three modes start as Inherit, and readOwnDataFrom falls back to that same value.
     */
    private @NotNull Mapping mapping = Mapping.Inherit;
    private @NotNull Tiling tiling = Tiling.Inherit;
    private @NotNull AutoTransform autoTransform = AutoTransform.Inherit;
    /**
     * The matrix object is never replaced, only overwritten by the setters in readOwnDataFrom.
     */
    private final @NotNull Matrix4X4 transformation = new Matrix4X4();

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader in) throws AcisException {
        super.readOwnDataFrom(in);
        // The three mode ints come in this fixed order: mapping, tiling, auto-transform. The
        // sixteen matrix doubles follow them.
        mapping = Mapping.fromInternal(in.readInt(), Mapping.Inherit);
        tiling = Tiling.fromInternal(in.readInt(), Tiling.Inherit);
        autoTransform = AutoTransform.fromInternal(in.readInt(), AutoTransform.Inherit);
        // mapping matrix
        transformation.setXX(in.readDouble()); transformation.setXY(in.readDouble()); transformation.setXZ(in.readDouble()); transformation.setXW(in.readDouble());
        // The matrix is read row by row, and each row's X, Y, Z and W entries come in that order.
        // writeOwnDataTo must emit them in exactly this sequence.
        transformation.setYX(in.readDouble()); transformation.setYY(in.readDouble()); transformation.setYZ(in.readDouble()); transformation.setYW(in.readDouble());
        transformation.setZX(in.readDouble()); transformation.setZY(in.readDouble()); transformation.setZZ(in.readDouble()); transformation.setZW(in.readDouble());
        transformation.setWX(in.readDouble()); transformation.setWY(in.readDouble()); transformation.setWZ(in.readDouble()); transformation.setWW(in.readDouble());
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter out) throws AcisException {
        super.writeOwnDataTo(out);
        // An int that matched no constant was read as Inherit, so it is written back as 0. For
        // example, an auto-transform value of 9 is read and then saved as 0.
        out.writeInt(mapping.ordinal());
        out.writeInt(tiling.ordinal());
        out.writeInt(autoTransform.ordinal());
        // mapping matrix
        out.writeDouble(transformation.getXX()); out.writeDouble(transformation.getXY()); out.writeDouble(transformation.getXZ()); out.writeDouble(transformation.getXW());
        // The rows are written in the same X-then-W order used in readOwnDataFrom.
        out.writeDouble(transformation.getYX()); out.writeDouble(transformation.getYY()); out.writeDouble(transformation.getYZ()); out.writeDouble(transformation.getYW());
        out.writeDouble(transformation.getZX()); out.writeDouble(transformation.getZY()); out.writeDouble(transformation.getZZ()); out.writeDouble(transformation.getZW());
        out.writeDouble(transformation.getWX()); out.writeDouble(transformation.getWY()); out.writeDouble(transformation.getWZ()); out.writeDouble(transformation.getWW());
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(int fileFormatVersion) {
        NamedPropertyList r = super.dumpProperties(fileFormatVersion);
        r.add("Mapping", mapping);
        r.add("Tiling", tiling);
        r.add("Auto Transform", autoTransform);
        // The matrix object itself is added to the dump, so its display depends on how the
        // property list renders it.
        r.add("Transformation", transformation);
        return r;
    }
}
