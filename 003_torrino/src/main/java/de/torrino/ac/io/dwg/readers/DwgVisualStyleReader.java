/*
 * Decodes a visual style object into an AcVisualStyle. readObjectData reads the name and type, and
 * from R2010 also the format version. It then chooses a property list and a property reader by
 * that version. Versions 0 and 1 read ACCESSES_1 as plain typed values. Versions 2 and 3 read
 * ACCESSES_2, with each value followed by an operation code, and version 3 appends
 * ADDED_ACCESSES_3 at the very end. The two nested PropertyReader classes adapt DwgReader for the
 * property accessors and differ only in how 8- and 16-bit values are read.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcVisualStyle;
import de.torrino.ac.db.AcVisualStyle.Access;
import de.torrino.ac.db.AcVisualStyle.PropertyReader;
import de.torrino.ac.db.visual.PropertyOperation;
import de.torrino.ac.db.visual.VisualStyleType;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.util.Map;

import static de.torrino.ac.db.AcVisualStyle.Access.*;

/**
 * DWG reader for {@link AcVisualStyle}.
 *
 * @see AcVisualStyle
 */
/* package */class DwgVisualStyleReader extends DwgObjectReader<AcVisualStyle> {

    /* package */static final String AC_CLASS = "AcDbVisualStyle";

    /**
     * Property order for format versions 0 and 1. The array order is the stream order, so entries
     * must not be reordered.
     */
    private static final Access[] ACCESSES_1 = {
            FaceLightingModel,
            FaceLightingQuality,
            FaceColorMode,
            FaceOpacityLevel,
            FaceSpecularLevel,
            FaceMonoColor,
            FaceShadingModifiers,
            EdgeStyleModel,
            EdgeDisplayFlags,
            EdgeIntersectionColor,
            EdgeObscuredColor,
            EdgeObscuredLineType,
            EdgeCreaseAngle,
            EdgeModifierFlags,
            EdgeColor,
            EdgeOpacityLevel,
            EdgeWidth,
            EdgeOverhang,
            EdgeJitterQuantity,
            EdgeSilhouetteColor,
            EdgeSilhouetteWidth,
            EdgeHaloGap,
            EdgeNumIsoLines,
            EdgeHidePrecision,
            EdgeStyleApplication,
            EdgeIntersectionLineType,
            DisplayFlags,
            DisplayBrightness,
            DisplayShadowFlags
    };
    /**
     * Order for versions 2 and 3. It differs from ACCESSES_1 in three ways: FaceShadingModifiers
     * follows FaceColorMode, EdgeIntersectionLineType follows EdgeObscuredLineType, and
     * EdgeStyleApplication is absent.
     */
    private static final Access[] ACCESSES_2 = {
            FaceLightingModel,
            FaceLightingQuality,
            FaceColorMode,
            FaceShadingModifiers,
            FaceOpacityLevel,
            FaceSpecularLevel,
            FaceMonoColor,
            EdgeStyleModel,
            EdgeDisplayFlags,
            EdgeIntersectionColor,
            EdgeObscuredColor,
            EdgeObscuredLineType,
            EdgeIntersectionLineType,
            EdgeCreaseAngle,
            EdgeModifierFlags,
            EdgeColor,
            EdgeOpacityLevel,
            EdgeWidth,
            EdgeOverhang,
            EdgeJitterQuantity,
            EdgeSilhouetteColor,
            EdgeSilhouetteWidth,
            EdgeHaloGap,
            EdgeNumIsoLines,
            EdgeHidePrecision,
            DisplayFlags,
            DisplayBrightness,
            DisplayShadowFlags
    };
    /**
     * Properties present only in format version 3. They are read after the internal-use flag, as
     * the last part of the object.
     */
    private static final Access[] ADDED_ACCESSES_3 = {
            DisplayUseDrawOrder,
            DisplayViewportTransparency,
            DisplayLighting,
            DisplayPosterizeEffect,
            DisplayMonochromeEffect,
            DisplayBlurEffect,
            DisplayPencilEffect,
            DisplayBloomEffect,
            DisplayPastelEffect,
            DisplayBlurAmount,
            DisplayPencilAngle,
            DisplayPencilScale,
            DisplayPencilPattern,
            DisplayPencilColor,
            DisplayBloomThreshold,
            DisplayBloomRadius,
            DisplayTintColor,
            FaceAdjustment,
            DisplayPostContrast,
            DisplayPostBrightness,
            DisplayPostPower,
            DisplayTintEffect,
            DisplayBloomIntensity,
            DisplayColor,
            DisplayTransparency,
            EdgeWiggleQuantity,
            EdgeTexturePath,
            DisplayDepthOfField,
            DisplayFocusDistance,
            DisplayFocusWidth
    };

    @Override
    protected @NotNull AcVisualStyle create(@NotNull final DwgReader reader) {
        // The style instance comes from the reader rather than a constructor.
        return reader.createVisualStyle();
    }

    @Override
    protected void readObjectData(
            @NotNull final DwgReader reader,
            @NotNull ObjectReadInfo objectReadInfo,
            @NotNull final AcVisualStyle visualStyle)
            throws IOException {
        visualStyle.setName(reader.readVariableText());
        visualStyle.setType(VisualStyleType.fromInternal(reader.readBitLong(), visualStyle.getType()));
        // Only R2010 and newer store the format version and the internal-use flag at this point.
        // Older files keep whatever format version the created style already has, and read the
        // flag further down.
        if (reader.isR2010AndNewer()) {
            visualStyle.setFormatVersion(reader.readBitShort());
            visualStyle.setInternalUseOnlyFlag(reader.readBool());
        }

        // The version is captured once and drives both the switch and the trailing version-3
        // block.
        final short formatVersion = visualStyle.getFormatVersion();
        switch (formatVersion) {
            case 0:
            case 1: {
                // Version 0 and 1 values carry no operation codes, so each property is read
                // directly and the operations map is not touched.
                final PropertyReaderV1 propertyReader = new PropertyReaderV1(reader);
                for (final Access a : ACCESSES_1) {
                    a.getAccessor().readAndSet(visualStyle, propertyReader);
                }
                break;
            }
            case 2:
            case 3: {
                // Versions 2 and 3 read bit-long encoded small integers through PropertyReaderV2
                // and record an operation for each property.
                readProperties(new PropertyReaderV2(reader), reader, ACCESSES_2, visualStyle);
                break;
            }
            default:
                // Any other version stops reading this object, since no property order is defined
                // for it.
                throw new IOException(String.format("Unsupported format version %d for VISUALSTYLE!", formatVersion));
        }

        // Only files of exactly the 2007 version store an extra double here, between the property
        // block and the flag.
        if (AcVersion.VERSION_ACAD_2007.equals(reader.getAcadVersion())) {
            // unknown value
            visualStyle.setUnknownDouble(reader.readBitDouble());
        }
        // Before R2010 the internal-use flag comes after the properties rather than after the
        // format version. Either way it is read exactly once per object.
        if (!reader.isR2010AndNewer()) {
            // internal use only flag
            visualStyle.setInternalUseOnlyFlag(reader.readBool());
        }
        // The version-3 extras must come after the flag, matching their position in the stream.
        if (formatVersion == 3) {
            readProperties(new PropertyReaderV2(reader), reader, ADDED_ACCESSES_3, visualStyle);
        }
    }

    /**
     * For each property in array order, the value is read through the given property reader. A bit
     * short operation code is then read straight from the DwgReader and put into the style's
     * operations map under that Access. Map.put replaces any earlier entry for the same Access.
     * Set is passed to fromInternal together with the stored code.
     */
    private static void readProperties(
            @NotNull final PropertyReader propertyReader,
            @NotNull final DwgReader dwgReader,
            @NotNull final Access[] accesses,
            @NotNull final AcVisualStyle visualStyle)
            throws IOException {
        final Map<Access, PropertyOperation> operations = visualStyle.getOperations();
        for (final Access a : accesses) {
            a.getAccessor().readAndSet(visualStyle, propertyReader);
            operations.put(a, PropertyOperation.fromInternal(dwgReader.readBitShort(), PropertyOperation.Set));
        }
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "VISUALSTYLE";
    }

    @Override
    public @NotNull String getAcClass() {
        return AC_CLASS;
    }

    /**
     * Version 2 reader for {@link AcVisualStyle} properties.
     */
    private static class PropertyReaderV2 extends PropertyReaderV1 {

        /**
         * Creates a new instance.
         *
         * @param reader the delegate for reading raw data
         */
        public PropertyReaderV2(final @NotNull DwgReader reader) {
            super(reader);
        }

        /**
         * A bit long is read and narrowed to short, keeping only its low 16 bits. For example,
         * 70000 becomes 4464.
         */
        @Override
        public short readInt8() throws IOException {
            // stores in bitlong format
            return (short) readInt32();
        }

        /**
         * Calls super.readInt32 explicitly. Since PropertyReaderV2 does not override readInt32,
         * this is the same bit-long read, narrowed as in readInt8.
         */
        @Override
        public short readInt16() throws IOException {
            // stores in bitlong format
            return (short) super.readInt32();
        }
    }

    /**
     * Version 1 reader for {@link AcVisualStyle} properties.
     */
    private static class PropertyReaderV1 implements PropertyReader {
        /** the delegate for reading the actual data */
        private final @NotNull DwgReader reader;

        /**
         * Creates a new instance.
         *
         * @param reader the delegate for reading raw data
         */
        public PropertyReaderV1(@NotNull final DwgReader reader) {
            // All reads go through this shared DwgReader, so property values and the operation
            // codes read by readProperties interleave on one stream position.
            this.reader = reader;
        }

        @Override
        public boolean readBool() throws IOException {
            return reader.readBool();
        }

        @Override
        public short readInt8() throws IOException {
            // Version 1 stores 8-bit values as a raw char, widened to short here.
            return (short) reader.readRawChar();
        }

        @Override
        public short readInt16() throws IOException {
            // stores in bitshort format
            return reader.readBitShort();
        }

        @Override
        public int readInt32() throws IOException {
            // stores in bitlong format
            return reader.readBitLong();
        }

        @Override
        public double readDouble() throws IOException {
            return reader.readBitDouble();
        }

        @Override
        public @NotNull AcColor readColor() throws IOException {
            return reader.readCmColor();
        }

        @Override
        public @NotNull String readString() throws IOException {
            return reader.readVariableText();
        }
    }

    @Override
    @Nullable
    public Integer getDwgObjectType() {
        // No idea if there's one...
        return null;
    }

    @Override
    @NotNull
    public Class<AcVisualStyle> getDecaffClass() {
        return AcVisualStyle.class;
    }
}
