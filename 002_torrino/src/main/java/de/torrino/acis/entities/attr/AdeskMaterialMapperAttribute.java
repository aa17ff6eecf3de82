/*
 * Describes how a material is mapped onto geometry: three enumerated settings followed by a 4x4
 * transformation matrix. Reading decodes three ints into Mapping, Tiling and AutoTransform, then
 * fills the matrix from sixteen doubles row by row. Writing emits the enum ordinals and the same
 * sixteen doubles in the same order, so each nested enum's declaration order is its int encoding.
 * Until data is read, the settings are Inherit and the matrix is freshly constructed.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.trafo.Matrix4X4;

/**
 * Material mapper attribute.
 *
 */
public class AdeskMaterialMapperAttribute extends AdeskAttribute {
    public final static String TAG_NAME = combineClass("materialmapper", AdeskAttribute.TAG_NAME);

    /**
     * Mapping settings.
     */
    @NotNull
    private Mapping mapping = Mapping.Inherit;

    /**
     * Tiling settings.
     */
    @NotNull
    private Tiling tiling = Tiling.Inherit;

    /**
     * Auto transform settings.
     */
    @NotNull
    private AutoTransform autoTransform = AutoTransform.Inherit;

    /**
     * The local transformation matrix.
     */
    @NotNull
    private final Matrix4X4 transformation = new Matrix4X4();

    @NotNull
    @Override
    public String getTag(final int version) {
        return TAG_NAME;
    }

    /**
     * Creates a new {@link AdeskMaterialMapperAttribute}.
     *
     * @param file The {@link AcisFile} this entity belongs to.
     */
    public AdeskMaterialMapperAttribute(@NotNull final AcisFile file) {
        super(file);
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // The overload with a default is declared @NotNull, so a non-null value results. With
        // Inherit as the default, an int outside the enum's range, such as 7 for Mapping, becomes
        // Inherit and is later written back as 0.
        this.mapping = Mapping.fromInternal(reader.readInt(), Mapping.Inherit);
        this.tiling = Tiling.fromInternal(reader.readInt(), Tiling.Inherit);
        this.autoTransform = AutoTransform.fromInternal(reader.readInt(), AutoTransform.Inherit);
        // Sixteen doubles row by row, X row first: XX, XY, XZ, XW, then the Y, Z and W rows.
        // writeOwnDataTo must follow exactly this order, or the matrix would come back transposed
        // or shuffled.
        this.transformation.setXX(reader.readDouble());
        this.transformation.setXY(reader.readDouble());
        this.transformation.setXZ(reader.readDouble());
        this.transformation.setXW(reader.readDouble());
        this.transformation.setYX(reader.readDouble());
        this.transformation.setYY(reader.readDouble());
        this.transformation.setYZ(reader.readDouble());
        this.transformation.setYW(reader.readDouble());
        this.transformation.setZX(reader.readDouble());
        this.transformation.setZY(reader.readDouble());
        this.transformation.setZZ(reader.readDouble());
        this.transformation.setZW(reader.readDouble());
        this.transformation.setWX(reader.readDouble());
        this.transformation.setWY(reader.readDouble());
        this.transformation.setWZ(reader.readDouble());
        this.transformation.setWW(reader.readDouble());
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);

        // The ordinal is the file value, so declaration order is the encoding: Box is declared
        // third and is written as 2. Reordering or inserting constants changes what stored files
        // mean.
        writer.writeInt(this.mapping.ordinal());
        writer.writeInt(this.tiling.ordinal());
        writer.writeInt(this.autoTransform.ordinal());

        // Same element order as the reads in readOwnDataFrom; the matrix is only read through its
        // getters here, never replaced.
        writer.writeDouble(this.transformation.getXX());
        writer.writeDouble(this.transformation.getXY());
        writer.writeDouble(this.transformation.getXZ());
        writer.writeDouble(this.transformation.getXW());
        writer.writeDouble(this.transformation.getYX());
        writer.writeDouble(this.transformation.getYY());
        writer.writeDouble(this.transformation.getYZ());
        writer.writeDouble(this.transformation.getYW());

        writer.writeDouble(this.transformation.getZX());
        writer.writeDouble(this.transformation.getZY());
        writer.writeDouble(this.transformation.getZZ());
        writer.writeDouble(this.transformation.getZW());
        writer.writeDouble(this.transformation.getWX());
        writer.writeDouble(this.transformation.getWY());
        writer.writeDouble(this.transformation.getWZ());
        writer.writeDouble(this.transformation.getWW());
    }

    @Override
    public void accept(@NotNull AcisAttributeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int verbosity) {
        final NamedPropertyList properties = super.dumpProperties(verbosity);
        properties.add("Mapping", this.mapping);
        properties.add("Tiling", this.tiling);
        properties.add("Auto Transform", this.autoTransform);
        properties.add("Transformation", this.transformation);
        return properties;
    }

    /**
     * Types of mapping
     */
    public enum Mapping {
        /**
         * Ordinal 0. It is the fallback readOwnDataFrom uses for out-of-range values and the
         * initial value of the mapping field.
         */
        Inherit,
        Planar,
        Box,
        Cylinder,
        Sphere
        ;
        /**
         * Cached once because values() builds a new array on each call; both lookups index into
         * this array by ordinal.
         */
        private static final Mapping[] VALUES = Mapping.values();
        @Nullable
        public static Mapping fromInternal(final int value) {
            return Enums.getEnumFromOrdinal(VALUES, value);
        }
        @NotNull
        public static Mapping fromInternal(final int value, @NotNull final Mapping defaultTiling) {
            return Enums.getEnumFromOrdinal(VALUES, value, defaultTiling);
        }
    }

    /**
     * Tiling types.
     */
    public enum Tiling {
        /**
         * Ordinal 0 again, so a zero in the tiling slot decodes as Inherit, as it does for mapping
         * and auto transform.
         */
        Inherit,
        Tile,
        Crop,
        Clamp,
        Mirror
        ;
        private static final Tiling[] VALUES = Tiling.values();
        @Nullable
        public static Tiling fromInternal(final int value) {
            return Enums.getEnumFromOrdinal(VALUES, value);
        }
        @NotNull
        public static Tiling fromInternal(final int value, @NotNull final Tiling defaultTiling) {
            return Enums.getEnumFromOrdinal(VALUES, value, defaultTiling);
        }
    }

    /**
     * Auto transform types.
     */
    public enum AutoTransform {
        /**
         * Inherit is ordinal 0 and None is ordinal 1, so None is written as 1, not 0.
         */
        Inherit,
        None,
        /**
         * Mapping of object coordinates
         */
        Object,
        /**
         * Mapping of world coordinates
         */
        Model
        ;
        private static final AutoTransform[] VALUES = AutoTransform.values();
        @Nullable
        public static AutoTransform fromInternal(final int value) {
            return Enums.getEnumFromOrdinal(VALUES, value);
        }
        @NotNull
        public static AutoTransform fromInternal(final int value, @NotNull final AutoTransform defaultTiling) {
            return Enums.getEnumFromOrdinal(VALUES, value, defaultTiling);
        }
    }
}
