/*
 * Reads a VISUALSTYLE object from a DWG stream into an AcVisualStyle. It reads the name and the
 * type first. R2010 and newer files then store the format version and the internal-use flag. The
 * format version picks the property layout: versions 0 and 1 read ACCESSES_1 with compact integer
 * encodings, while versions 2 and 3 read ACCESSES_2 with integers as bit longs and an operation
 * code after each value. A trailer follows that depends on the file version, and format version 3
 * adds one more block of properties. Every read is sequential, so the array order and the step
 * order must match the stream exactly.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcVisualStyle;
import de.torrino.ac.db.visual.PropertyOperation;
import de.torrino.ac.db.visual.VisualStyleType;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.util.Map;

class DwgVisualStyleReader extends DwgObjectReader<AcVisualStyle> {
    /**
     * Property order for format versions 0 and 1. Each accessor consumes its value from the stream
     * in array order, and no operation codes sit between the values.
     */
    private static final AcVisualStyle.Access[] ACCESSES_1 = {
            AcVisualStyle.Access.FaceLightingModel,
            AcVisualStyle.Access.FaceLightingQuality,
            AcVisualStyle.Access.FaceColorMode,
            AcVisualStyle.Access.FaceOpacityLevel,
            AcVisualStyle.Access.FaceSpecularLevel,
            AcVisualStyle.Access.FaceMonoColor,
            AcVisualStyle.Access.FaceShadingModifiers,
            AcVisualStyle.Access.EdgeStyleModel,
            AcVisualStyle.Access.EdgeDisplayFlags,
            AcVisualStyle.Access.EdgeIntersectionColor,
            AcVisualStyle.Access.EdgeObscuredColor,
            AcVisualStyle.Access.EdgeObscuredLineType,
            AcVisualStyle.Access.EdgeCreaseAngle,
            AcVisualStyle.Access.EdgeModifierFlags,
            AcVisualStyle.Access.EdgeColor,
            AcVisualStyle.Access.EdgeOpacityLevel,
            AcVisualStyle.Access.EdgeWidth,
            AcVisualStyle.Access.EdgeOverhang,
            AcVisualStyle.Access.EdgeJitterQuantity,
            AcVisualStyle.Access.EdgeSilhouetteColor,
            AcVisualStyle.Access.EdgeSilhouetteWidth,
            AcVisualStyle.Access.EdgeHaloGap,
            AcVisualStyle.Access.EdgeNumIsoLines,
            AcVisualStyle.Access.EdgeHidePrecision,
            AcVisualStyle.Access.EdgeStyleApplication,
            AcVisualStyle.Access.EdgeIntersectionLineType,
            AcVisualStyle.Access.DisplayFlags,
            AcVisualStyle.Access.DisplayBrightness,
            AcVisualStyle.Access.DisplayShadowFlags,
    };
    /**
     * Property order for format versions 2 and 3. Unlike ACCESSES_1, FaceShadingModifiers comes
     * before FaceOpacityLevel, EdgeIntersectionLineType directly follows EdgeObscuredLineType, and
     * EdgeStyleApplication is absent. Each value here is followed by an operation code.
     */
    private static final AcVisualStyle.Access[] ACCESSES_2 = {
            AcVisualStyle.Access.FaceLightingModel,
            AcVisualStyle.Access.FaceLightingQuality,
            AcVisualStyle.Access.FaceColorMode,
            AcVisualStyle.Access.FaceShadingModifiers,
            AcVisualStyle.Access.FaceOpacityLevel,
            AcVisualStyle.Access.FaceSpecularLevel,
            AcVisualStyle.Access.FaceMonoColor,
            AcVisualStyle.Access.EdgeStyleModel,
            AcVisualStyle.Access.EdgeDisplayFlags,
            AcVisualStyle.Access.EdgeIntersectionColor,
            AcVisualStyle.Access.EdgeObscuredColor,
            AcVisualStyle.Access.EdgeObscuredLineType,
            AcVisualStyle.Access.EdgeIntersectionLineType,

            AcVisualStyle.Access.EdgeCreaseAngle,
            AcVisualStyle.Access.EdgeModifierFlags,
            AcVisualStyle.Access.EdgeColor,
            AcVisualStyle.Access.EdgeOpacityLevel,
            AcVisualStyle.Access.EdgeWidth,
            AcVisualStyle.Access.EdgeOverhang,
            AcVisualStyle.Access.EdgeJitterQuantity,
            AcVisualStyle.Access.EdgeSilhouetteColor,
            AcVisualStyle.Access.EdgeSilhouetteWidth,
            AcVisualStyle.Access.EdgeHaloGap,
            AcVisualStyle.Access.EdgeNumIsoLines,
            AcVisualStyle.Access.EdgeHidePrecision,
            AcVisualStyle.Access.DisplayFlags,
            AcVisualStyle.Access.DisplayBrightness,
            AcVisualStyle.Access.DisplayShadowFlags,
    };
    /**
     * Extra properties that exist only in format version 3. They are read after the
     * version-specific trailer, not together with ACCESSES_2, and each one is followed by an
     * operation code.
     */
    private static final AcVisualStyle.Access[] ADDED_ACCESSES_3 = {
            AcVisualStyle.Access.DisplayUseDrawOrder,
            AcVisualStyle.Access.DisplayViewportTransparency,
            AcVisualStyle.Access.DisplayLighting,
            AcVisualStyle.Access.DisplayPosterizeEffect,
            AcVisualStyle.Access.DisplayMonochromeEffect,
            AcVisualStyle.Access.DisplayBlurEffect,
            AcVisualStyle.Access.DisplayPencilEffect,
            AcVisualStyle.Access.DisplayBloomEffect,
            AcVisualStyle.Access.DisplayPastelEffect,
            AcVisualStyle.Access.DisplayBlurAmount,
            AcVisualStyle.Access.DisplayPencilAngle,
            AcVisualStyle.Access.DisplayPencilScale,
            AcVisualStyle.Access.DisplayPencilPattern,
            AcVisualStyle.Access.DisplayPencilColor,
            AcVisualStyle.Access.DisplayBloomThreshold,
            AcVisualStyle.Access.DisplayBloomRadius,
            AcVisualStyle.Access.DisplayTintColor,
            AcVisualStyle.Access.FaceAdjustment,
            AcVisualStyle.Access.DisplayPostContrast,
            AcVisualStyle.Access.DisplayPostBrightness,
            AcVisualStyle.Access.DisplayPostPower,
            AcVisualStyle.Access.DisplayTintEffect,
            AcVisualStyle.Access.DisplayBloomIntensity,
            AcVisualStyle.Access.DisplayColor,
            AcVisualStyle.Access.DisplayTransparency,
            AcVisualStyle.Access.EdgeWiggleQuantity,
            AcVisualStyle.Access.EdgeTexturePath,
            AcVisualStyle.Access.DisplayDepthOfField,
            AcVisualStyle.Access.DisplayFocusDistance,
            AcVisualStyle.Access.DisplayFocusWidth,
    };

    @Override
    @NotNull
    protected AcVisualStyle create(@NotNull DwgReader reader) {
        // Creation goes through the DwgReader. The defaults of the new object matter later: its
        // type is the fallback for the stored type, and its format version is used when the file
        // predates R2010.
        return reader.createVisualStyle();
    }

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcVisualStyle object) throws IOException {
        object.setName(reader.readVariableText());
        // The object's current type is passed as the fallback argument when the stored bit long is
        // converted to a VisualStyleType.
        object.setType(VisualStyleType.fromInternal(reader.readBitLong(), object.getType()));

        // Only R2010 and newer store the format version and the flag at this point. Older files
        // keep the format version the object got from create, and they read the flag further down,
        // after the properties.
        if (reader.isR2010AndNewer()) {
            object.setFormatVersion(reader.readBitShort());
            object.setInternalUseOnlyFlag(reader.readBool());
        }

        // Standard properties, layout depends on format version
        short version = object.getFormatVersion();
        switch (version) {
            case 0:
            case 1: {
                // Version 0/1 properties carry no operation codes, so the loop calls the accessors
                // directly instead of going through readProperties.
                PropertyReaderV1 pr = new PropertyReaderV1(reader);
                for (AcVisualStyle.Access access : ACCESSES_1) {
                    access.getAccessor().readAndSet(object, pr);
                }
                break;
            }
            case 2:
            case 3: {
                readProperties(new PropertyReaderV2(reader), reader, ACCESSES_2, object);
                break;
            }
            default: {
                // Any other value aborts reading this object. For example, version 4 throws an
                // IOException before any property is read.
                throw new IOException(String.format("Unsupported format version %d for VISUALSTYLE!", version));
            }
        }

        // Only files whose version equals ACAD 2007 have this extra bit double between the
        // properties and the flag.
        if (AcVersion.VERSION_ACAD_2007.equals(reader.getAcadVersion())) {
            object.setUnknownDouble(reader.readBitDouble());
        }

        // Pre-R2010 files place the internal-use flag here. R2010 and newer read it earlier, next
        // to the format version.
        if (!reader.isR2010AndNewer()) {
            object.setInternalUseOnlyFlag(reader.readBool());
        }

        // Some new properties added by format version 3: care the order!
        if (version == 3) {
            // A fresh PropertyReaderV2 is created here, so the added properties use the same
            // integer encoding as the version 2/3 block.
            readProperties(new PropertyReaderV2(reader), reader, ADDED_ACCESSES_3, object);
        }
    }

    /**
     * Reads each listed property through propertyReader, then reads a bit short operation code
     * directly from dwgReader and stores it in the object's operations map under the same Access,
     * passing Set as the fallback. The value and its code alternate in the stream, so both readers
     * must wrap the same DwgReader.
     */
    private static void readProperties(
            @NotNull AcVisualStyle.PropertyReader propertyReader,
            @NotNull DwgReader dwgReader,
            @NotNull AcVisualStyle.Access[] accesses,
            @NotNull AcVisualStyle object) throws IOException {
        Map<AcVisualStyle.Access,PropertyOperation> ops = object.getOperations();
        for (AcVisualStyle.Access access : accesses) {
            access.getAccessor().readAndSet(object, propertyReader);
            ops.put(access, PropertyOperation.fromInternal(dwgReader.readBitShort(), PropertyOperation.Set));
        }
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "VISUALSTYLE";
    }

    @Override
    @Nullable
    public Integer getDwgObjectType() {
        // No idea if there's one...
        return null;
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbVisualStyle";
    }

    @Override
    @NotNull
    public Class<AcVisualStyle> getDecaffClass() {
        return AcVisualStyle.class;
    }

    /**
     * Maps the typed reads requested by the accessors onto DWG encodings: int8 as a raw char,
     * int16 as a bit short, int32 as a bit long, plus bit double, CmColor and variable text.
     */
    private static class PropertyReaderV1 implements AcVisualStyle.PropertyReader {
        @NotNull
        private final DwgReader reader;

        public PropertyReaderV1(@NotNull DwgReader reader) {
            this.reader = reader;
        }

        @Override
        public boolean readBool() throws IOException {
            return reader.readBool();
        }

        @Override
        public short readInt8() throws IOException {
            // The raw char is widened to short so that it fits the PropertyReader signature.
            return (short) reader.readRawChar();
        }

        @Override
        public short readInt16() throws IOException {
            return reader.readBitShort();
        }

        @Override
        public int readInt32() throws IOException {
            return reader.readBitLong();
        }

        @Override
        public double readDouble() throws IOException {
            return reader.readBitDouble();
        }

        @Override
        @NotNull
        public AcColor readColor() throws IOException {
            return reader.readCmColor();
        }

        @Override
        @NotNull
        public String readString() throws IOException {
            return reader.readVariableText();
        }
    }

    /**
     * The format 2/3 encoding stores int8 and int16 properties as bit longs and truncates them to
     * short. For example, a stored 70000 becomes 4464 (70000 - 65536). The other types are read as
     * in PropertyReaderV1.
     */
    private static class PropertyReaderV2 extends PropertyReaderV1 {
        public PropertyReaderV2(@NotNull DwgReader reader) {
            super(reader);
        }

        @Override
        public short readInt8() throws IOException {
            // readInt32 is not overridden here, so this reads a bit long exactly like readInt16
            // does below.
            return (short) readInt32();
        }

        @Override
        public short readInt16() throws IOException {
            return (short) super.readInt32();
        }
    }
}
