/*
 * Reads a MATERIAL object: name and description, then ambient, diffuse and specular colour blocks,
 * each an override flag, a factor and a colour present only when the flag is set, mixed in a fixed
 * order with mapping-info blocks for the diffuse, specular, reflection, opacity, bump and
 * refraction maps. readMappingInfo reads a blend factor, three one-byte codes, a 4x4 matrix
 * through readMatrix, and a tail that depends on the image source. Two boolean parameters read
 * once at class initialisation change the flow: one throws at the start of every read, the other
 * consumes five more values for R2007+ files. Stream positions are logged at the start, after the
 * known items and at the end.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.Utility;

import java.io.IOException;

/**
 * Reader for MATERIAL objects.
 */
class DwgMaterialReader extends DwgObjectReader<AcMaterial> {
    /**
     * Parameter "crash.material", false by default; when true, every MATERIAL read fails with an
     * AcInternalException.
     */
    private static final boolean TEST_BUGREPORT = Utility.getBooleanParameter("crash.material", false);
    /**
     * Parameter "dwg.material.unknown", false by default; when true, five more values are consumed
     * for R2007+ files.
     */
    private static final boolean READ_UNKNOWN = Utility.getBooleanParameter("dwg.material.unknown", false);

    @Override
    protected @NotNull AcMaterial create(@NotNull DwgReader reader) {
        return reader.createMaterial();
    }

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcMaterial material) throws IOException {
        reader.log("// MATERIAL Internal Data Start: " + reader.getPosition());

        if (TEST_BUGREPORT) {
            // Deliberate crash for testing the bug reporter
            throw new AcInternalException("Just for testing!");
        }

        material.setName(reader.readVariableText()); // 1
        material.setDescription(reader.readVariableText()); // 2
        // Order in each colour block is flag byte, factor, then a colour only if the byte is
        // non-zero.
        material.setOverrideAmbientColor(reader.readRawChar() != 0);
        material.setAmbientColorFactor(reader.readBitDouble()); // 40
        if (material.isOverrideAmbientColor()) {
            material.setAmbientColor(AcColor.fromShortcut(reader.readBitLong())); // 90
        }
        material.setOverrideDiffuseColor(reader.readRawChar() != 0);
        material.setDiffuseColorFactor(reader.readBitDouble()); // 41
        if (material.isOverrideDiffuseColor()) {
            material.setDiffuseColor(AcColor.fromShortcut(reader.readBitLong())); // 91
        }
        // The diffuse map info follows the diffuse colour block directly.
        readMappingInfo(reader, material.getDiffuseMapMappingInfo());

        material.setOverrideSpecularColor(reader.readRawChar() != 0);
        material.setSpecularColorFactor(reader.readBitDouble()); // 42
        if (material.isOverrideSpecularColor()) {
            material.setSpecularColor(AcColor.fromShortcut(reader.readBitLong())); // 92
        }
        readMappingInfo(reader, material.getSpecularMapMappingInfo());
        // The gloss factor lies between the specular and reflection map blocks; the reflection map
        // has no colour or factor of its own.
        material.setSpecularGlossFactor(reader.readBitDouble()); // 43
        readMappingInfo(reader, material.getReflectionMapMappingInfo());

        material.setOpacityFactor(reader.readBitDouble()); // 72
        readMappingInfo(reader, material.getOpacityMapMappingInfo());

        // The bump map block has no factor or colour before it.
        readMappingInfo(reader, material.getBumpMapMappingInfo());

        material.setRefractionIndex(reader.readBitDouble());
        readMappingInfo(reader, material.getRefractionMapMappingInfo());

        reader.log("// MATERIAL after known items:" + reader.getPosition());

        // These values are not stored; reading them only moves the stream forward.
        if (READ_UNKNOWN && reader.isR2007AndNewer()) {
            reader.readBitDouble();
            reader.readBitDouble();
            reader.readBitDouble();
            reader.readBitLong();
            reader.readBitLong();
        }

        reader.log("// MATERIAL @ Read End: " + reader.getPosition());
    }

    /**
     * Reads sixteen bit doubles and passes them to Matrix4X4 in the order read, four per row as
     * laid out below.
     */
    private static Transformation3D readMatrix(@NotNull DwgReader reader) throws IOException {
        double v0 = reader.readBitDouble();
        double v1 = reader.readBitDouble();
        double v2 = reader.readBitDouble();
        double v3 = reader.readBitDouble();

        double v4 = reader.readBitDouble();
        double v5 = reader.readBitDouble();
        double v6 = reader.readBitDouble();
        double v7 = reader.readBitDouble();

        double v8 = reader.readBitDouble();
        double v9 = reader.readBitDouble();
        double v10 = reader.readBitDouble();
        double v11 = reader.readBitDouble();

        double v12 = reader.readBitDouble();
        double v13 = reader.readBitDouble();
        double v14 = reader.readBitDouble();
        double v15 = reader.readBitDouble();

        Matrix4X4 matrix = new Matrix4X4(
                v0, v1, v2, v3,
                v4, v5, v6, v7,
                v8, v9, v10, v11,
                v12, v13, v14, v15);
        // An identity matrix is replaced by the shared Transformation3D.IDENTITY constant.
        return matrix.isIdentity() ? Transformation3D.IDENTITY : matrix;
    }

    private static void readMappingInfo(@NotNull DwgReader reader, @NotNull AcMaterial.MapMappingInfo mapMappingInfo) throws IOException {
        mapMappingInfo.setBlendFactor(reader.readBitDouble());
        // The mapping method, auto-transform flags and tiling method are each stored as one raw
        // byte.
        mapMappingInfo.setMappingMethod(AcMaterial.MappingMethod.fromInternal(reader.readRawChar()));
        mapMappingInfo.setAutoTransformFlags(AcMaterial.AutoTransformFlags.fromInternal(reader.readRawChar()));
        mapMappingInfo.setTilingMethod(AcMaterial.TilingMethod.fromInternal(reader.readRawChar()));
        mapMappingInfo.setTransformation(readMatrix(reader));
        // An unknown source code becomes CurrentScene, for which nothing more is read.
        mapMappingInfo.setImageSource(AcMaterial.ImageSource.fromInternal(reader.readRawChar(), AcMaterial.ImageSource.CurrentScene));

        switch (mapMappingInfo.getImageSource()) {
            case CurrentScene:
                break;
            case OtherSource:
                // the data of other sources is skipped
                switch (reader.readBitShort()) {
                    case 0:
                        reader.readRawChar();
                        reader.readBitDouble();
                        reader.readBitLong();
                        reader.readRawChar();
                        reader.readBitDouble();
                        reader.readBitLong();
                        reader.readBitDouble();
                        reader.readBitDouble();
                        reader.readBitDouble();
                        break;
                    case 1:
                        reader.readRawChar();
                        reader.readBitDouble();
                        reader.readBitLong();
                        reader.readRawChar();
                        reader.readBitDouble();
                        reader.readBitLong();
                        reader.readBitDouble();
                        reader.readBitDouble();
                        break;
                    default:
                        break;
                }
                break;
            case ImageFile:
                // Only an image file source carries a file name.
                mapMappingInfo.setImageFileName(reader.readVariableText()); // 3
                break;
            default:
                break;
        }
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "MATERIAL";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return null;
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbMaterial";
    }

    @Override
    public @NotNull Class<AcMaterial> getDecaffClass() {
        return AcMaterial.class;
    }
}
