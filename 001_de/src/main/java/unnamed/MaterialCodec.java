package unnamed;

import de.torrino.autocad.ReadException;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.MapSource;
import de.torrino.ac.database.MappingProjection;
import de.torrino.ac.database.MappingTiling;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.MaterialMap;
import de.torrino.ac.database.TextureWrapMode;
import de.torrino.ac.io.dwg.DwgReader2;

import java.io.IOException;

class MaterialCodec extends AbstractEntryCodec<Material>
{
	/**
	 * Test switch that makes every material read fail on purpose.
	 */
	private static final boolean crashOnTest = Settings.getBoolean("crash.material", false);
	private static final boolean unknownMaterialCheck = Settings.getBoolean("dwg.material.unknown", false);

	@Override
	protected Material readObjectHeader(DwgReader2 reader)
	{
		return reader.createMaterial();
	}

	@Override
	protected void readBody(DwgReader2 reader, Material entry) throws IOException
	{
		reader.trace("// MATERIAL Internal Data Start: " + reader.getPosition());
		if (crashOnTest) {
			throw new ReadException("Just for testing!");
		}
		entry.setName(reader.readText());
		entry.setDescription(reader.readText());
		// Each override flag decides whether a colour long follows the factor; the order must not
		// change.
		entry.setAmbientColorOverride(reader.readRawChar() != 0);
		entry.setAmbientFactor(reader.readBitDouble());
		if (entry.isAmbientColorOverride()) {
			entry.setAmbientColor(Colour.fromValue(reader.readBitLong()));
		}
		entry.setDiffuseColorOverride(reader.readRawChar() != 0);
		entry.setDiffuseFactor(reader.readBitDouble());
		if (entry.isDiffuseColorOverride()) {
			entry.setDiffuseColor(Colour.fromValue(reader.readBitLong()));
		}
		// Map blocks follow in a fixed order: diffuse, specular, reflection, opacity, bump,
		// refraction.
		readMapParams(reader, entry.getDiffuseMap());
		entry.setSpecularColorOverride(reader.readRawChar() != 0);
		entry.setSpecularFactor(reader.readBitDouble());
		if (entry.isSpecularColorOverride()) {
			entry.setSpecularColor(Colour.fromValue(reader.readBitLong()));
		}
		readMapParams(reader, entry.getSpecularMap());
		entry.setReflectivity(reader.readBitDouble());
		readMapParams(reader, entry.getReflectionMap());
		entry.setOpacity(reader.readBitDouble());
		readMapParams(reader, entry.getOpacityMap());
		readMapParams(reader, entry.getBumpMap());
		entry.setRefractionIndex(reader.readBitDouble());
		readMapParams(reader, entry.getRefractionMap());
		reader.trace("// MATERIAL after known items:" + reader.getPosition());
		// The extra values are read only when enabled and only for R2007+, and they are discarded;
		// enabling this shifts every later read.
		if (unknownMaterialCheck && reader.isR2007OrLater()) {
			double[] unknownDoubles = new double[3];
			for (int i = 0; i < 3; i++) {
				unknownDoubles[i] = reader.readBitDouble();
			}
			int[] unknownInts = new int[2];
			for (int i = 0; i < 2; i++) {
				unknownInts[i] = reader.readBitLong();
			}
		}
		reader.trace("// MATERIAL @ Read End: " + reader.getPosition());
	}

	/**
	 * Reads a 4x4 matrix from the DWG file.
	 *
	 * @param reader DWG file reader
	 * @return object mapping matrix
	 */
	private static Transform3D readMatrix(DwgReader2 reader)
	{
		final double m00 = reader.readBitDouble();
		final double m01 = reader.readBitDouble();
		final double m02 = reader.readBitDouble();
		final double m03 = reader.readBitDouble();
		final double m10 = reader.readBitDouble();
		final double m11 = reader.readBitDouble();
		final double m12 = reader.readBitDouble();
		final double m13 = reader.readBitDouble();
		final double m20 = reader.readBitDouble();
		final double m21 = reader.readBitDouble();
		final double m22 = reader.readBitDouble();
		final double m23 = reader.readBitDouble();
		final double m30 = reader.readBitDouble();
		final double m31 = reader.readBitDouble();
		final double m32 = reader.readBitDouble();
		final double m33 = reader.readBitDouble();
		AffineTransform3D result = new AffineTransform3D(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33);
		// An identity matrix is replaced by the shared IDENTITY constant.
		return (result.isIdentity() ? Transform3D.IDENTITY : result);
	}

	/**
	 * reads mapping information for a surface or texture.
	 *
	 * @param reader DWG file reader
	 * @param map mapper to write the read-in information to.
	 * @throws IOException
	 */
	private static void readMapParams(DwgReader2 reader, MaterialMap map) throws IOException
	{
		map.setBlendFactor(reader.readBitDouble());
		// Projection, tiling and wrap mode are single raw chars.
		map.setProjection(MappingProjection.ofIndex(reader.readRawChar()));
		map.setTiling(MappingTiling.ofIndex(reader.readRawChar()));
		map.setWrapMode(TextureWrapMode.ofIndex(reader.readRawChar()));

		map.setTransform(readMatrix(reader));

		// An unknown source code falls back to the current scene, which carries no further data.
		map.setSource(MapSource.fromCode(reader.readRawChar(), MapSource.CurrentScene));
		switch (map.getSource()) {
			case ImageFile:
				map.setFileName(reader.readText());
				break;
			case OtherSource:
				// values of other sources are skipped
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
				}
				break;
		}
	}

	@Override
	public String getObjectName()
	{
		return "MATERIAL";
	}

	@Override
	public String getClassName()
	{
		return "AcDbMaterial";
	}
}
