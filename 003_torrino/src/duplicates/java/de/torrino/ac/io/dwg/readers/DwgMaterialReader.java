package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.Utility;

import java.io.IOException;

/**
 * Reads a MATERIAL object: colors, factors and the mapping info of several maps, in fixed stream
 * order.
 */
class DwgMaterialReader extends DwgObjectReader<AcMaterial> {
	/**
	 * Test switch that throws on every material read when set.
	 */
	private static final boolean TEST_BUGREPORT = Utility.getBooleanParameter("crash.material",false);
	/**
	 * Off by default, so the trailing R2007+ values stay unread unless enabled.
	 */
	private static final boolean READ_UNKNOWN = Utility.getBooleanParameter("dwg.material.unknown",false);

	static final String AC_CLASS = "AcDbMaterial";

	@NotNull
	@Override
	protected AcMaterial create(@NotNull final DwgReader reader) {
		return reader.createMaterial();
	}

	@Override
	protected void readInternalData(@NotNull final DwgReader reader, @NotNull final AcMaterial dwgMaterial) throws IOException {
		reader.log("// MATERIAL Internal Data Start: " + reader.getPosition());

		if (TEST_BUGREPORT) {
			throw new AcInternalException("Just for testing!");
		}

		dwgMaterial.setName(reader.readVariableText());
		dwgMaterial.setDescription(reader.readVariableText());
		// Each color is stored only when its override flag is set; the factor is read either way.
		dwgMaterial.setOverrideAmbientColor(reader.readRawChar() != 0); // Flag for Override Ambient Color for Illumination (boolean)
		dwgMaterial.setAmbientColorFactor(reader.readBitDouble()); // Ambient Color for Illumination
		if (dwgMaterial.isOverrideAmbientColor()) {
			dwgMaterial.setAmbientColor(AcColor.fromShortcut(reader.readBitLong()));
		}
		dwgMaterial.setOverrideDiffuseColor(reader.readRawChar() != 0);  // Flag for Override Diffuse Color for Illumination (boolean)
		dwgMaterial.setDiffuseColorFactor(reader.readBitDouble());  // Diffuse Color Factor for illumination
		if (dwgMaterial.isOverrideDiffuseColor()) {
			dwgMaterial.setDiffuseColor(AcColor.fromShortcut(reader.readBitLong()));
		}

		// The diffuse map info sits between the diffuse and specular colors; the bump map has no
		// factor before its map info.
		readMappingInfo(reader, dwgMaterial.getDiffuseMapMappingInfo());

		dwgMaterial.setOverrideSpecularColor(reader.readRawChar() != 0);  // Flag for Override Specular Color for illumination (boolean)
		dwgMaterial.setSpecularColorFactor(reader.readBitDouble());  // Specular Color Factor for illumination
		if (dwgMaterial.isOverrideSpecularColor()) {
			dwgMaterial.setSpecularColor(AcColor.fromShortcut(reader.readBitLong()));  // Specular Color for illumination
		}
		readMappingInfo(reader, dwgMaterial.getSpecularMapMappingInfo());
		dwgMaterial.setSpecularGlossFactor(reader.readBitDouble());  // Specular Gloss Factor for illumination
		readMappingInfo(reader, dwgMaterial.getReflectionMapMappingInfo());

		dwgMaterial.setOpacityFactor(reader.readBitDouble());  // Opacity Percent for illumination
		readMappingInfo(reader, dwgMaterial.getOpacityMapMappingInfo());

		readMappingInfo(reader, dwgMaterial.getBumpMapMappingInfo());

		dwgMaterial.setRefractionIndex(reader.readBitDouble());  // Refraction Index for illumination
		readMappingInfo(reader, dwgMaterial.getRefractionMapMappingInfo());
		reader.log("// MATERIAL after known items:" + reader.getPosition());

		// When enabled, consumes five more values on R2007+ files; they are discarded.
		if (READ_UNKNOWN && reader.isR2007AndNewer()) {
			// todo: What is this?
			reader.readBitDouble(); // unknown
			reader.readBitDouble(); // unknown
			reader.readBitDouble(); // unknown
			reader.readBitLong(); // unknown
			reader.readBitLong(); // unknown
		}
		reader.log("// MATERIAL @ Read End: " + reader.getPosition());
	}

	/**
	 * Reads a 4x4 matrix row by row, 16 doubles.
	 */
	private static Transformation3D readMatrix(@NotNull final DwgReader reader) throws IOException {
		final double m00 = reader.readBitDouble(); // M00 MATRIX Transformation Matrix
		final double m01 = reader.readBitDouble(); // M01 MATRIX Transformation Matrix
		final double m02 = reader.readBitDouble(); // M02 MATRIX Transformation Matrix
		final double m03 = reader.readBitDouble(); // M03 MATRIX Transformation Matrix
		final double m10 = reader.readBitDouble(); // M10 MATRIX Transformation Matrix
		final double m11 = reader.readBitDouble(); // M11 MATRIX Transformation Matrix
		final double m12 = reader.readBitDouble(); // M12 MATRIX Transformation Matrix
		final double m13 = reader.readBitDouble(); // M13 MATRIX Transformation Matrix
		final double m20 = reader.readBitDouble(); // M20 MATRIX Transformation Matrix
		final double m21 = reader.readBitDouble(); // M21 MATRIX Transformation Matrix
		final double m22 = reader.readBitDouble(); // M22 MATRIX Transformation Matrix
		final double m23 = reader.readBitDouble(); // M23 MATRIX Transformation Matrix
		final double m30 = reader.readBitDouble(); // M30 MATRIX Transformation Matrix
		final double m31 = reader.readBitDouble(); // M31 MATRIX Transformation Matrix
		final double m32 = reader.readBitDouble(); // M32 MATRIX Transformation Matrix
		final double m33 = reader.readBitDouble(); // M33 MATRIX Transformation Matrix
		final Matrix4X4 m4x4 = new Matrix4X4(
				m00, m01, m02, m03,
				m10, m11, m12, m13,
				m20, m21, m22, m23,
				m30, m31, m32, m33);
		// An identity matrix is replaced by the shared IDENTITY constant.
		return m4x4.isIdentity() ? Transformation3D.IDENTITY : m4x4;
	}

	/**
	 * Reads one map's settings; the trailing data depends on the image source.
	 */
	private static void readMappingInfo(@NotNull final DwgReader reader, @NotNull final AcMaterial.MapMappingInfo mappingInfo) throws IOException {
		mappingInfo.setBlendFactor(reader.readBitDouble());
		mappingInfo.setMappingMethod(AcMaterial.MappingMethod.fromInternal(reader.readRawChar()));
		mappingInfo.setAutoTransformFlags(AcMaterial.AutoTransformFlags.fromInternal(reader.readRawChar()));
		mappingInfo.setTilingMethod(AcMaterial.TilingMethod.fromInternal(reader.readRawChar()));
		mappingInfo.setTransformation(readMatrix(reader));
		// Unknown image sources fall back to CurrentScene, which reads nothing more.
		mappingInfo.setImageSource(AcMaterial.ImageSource.fromInternal(reader.readRawChar(), AcMaterial.ImageSource.CurrentScene));
		switch (mappingInfo.getImageSource()) {
			case ImageFile:
				mappingInfo.setImageFileName(reader.readVariableText()); // Image File
				break;
			case OtherSource:
				// data of other sources is skipped
				final int shiDrawingIndependent = reader.readBitShort();
				// Variant 1 has one double fewer than variant 0; any other value reads nothing
				// further.
				switch (shiDrawingIndependent) {
					case 0:
						reader.readRawChar(); // byte b1
						reader.readBitDouble(); // double d1
						reader.readBitLong(); // long l1
						reader.readRawChar(); // byte b2
						reader.readBitDouble(); // double d2
						reader.readBitLong(); // long l2
						reader.readBitDouble(); // double d3
						reader.readBitDouble(); // double d4
						reader.readBitDouble(); // double d5
						break;
					case 1:
						reader.readRawChar(); // byte b1
						reader.readBitDouble(); // double d1
						reader.readBitLong(); // long l1
						reader.readRawChar(); // byte b2
						reader.readBitDouble(); // double d2
						reader.readBitLong(); // long l2
						reader.readBitDouble(); // double d3
						reader.readBitDouble(); // double d4
						break;
				}
				break;
			default:
				// Nothing to do here!
		}
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "MATERIAL";
	}

	@NotNull
	@Override
	public String getAcClass() {
		return AC_CLASS;
	}
}
