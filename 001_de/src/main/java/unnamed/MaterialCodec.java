/*
 * Reads a MATERIAL entry: name and description, then ambient, diffuse and specular channels with
 * optional override colors, then reflectivity, opacity and refraction index. Six texture maps are
 * decoded by readMapParams into the ImageOptions returned by the entry's getters. Two settings
 * change the read: one makes it fail at once, the other consumes five extra values in R2007 files.
 * Stream positions are written through debugLine at the start, after the known items and at the
 * end.
 */
package unnamed;

import de.torrino.ac.database.BlockTransform;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.ImageOptions;
import de.torrino.ac.database.ImageSource;
import de.torrino.ac.database.MappingProjection;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.TextureWrapMode;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

class MaterialCodec extends AbstractEntryCodec<Material>
{
	/**
	 * When the crash.material setting is true, every readFields call throws an IOException before
	 * reading anything.
	 */
	private static final boolean crashOnTest = Settings.getBoolean("crash.material", false);
	/**
	 * When dwg.material.unknown is true, three doubles and two signed ints are consumed after the
	 * known fields in R2007 or later files.
	 */
	private static final boolean unknownMaterialCheck = Settings.getBoolean("dwg.material.unknown", false);

	@Override
	protected Material create(DwgFormatReader reader)
	{
		return reader.getMaterial();
	}

	@Override
	protected void readFields(DwgFormatReader reader, Material entry) throws IOException
	{
		reader.debugLine("// MATERIAL Internal Data Start: " + reader.getStreamPosition());
		if (crashOnTest) {
			throw new IOException("Just for testing!");
		}
		entry.setName(reader.readStringValue());
		entry.setDescription(reader.readStringValue());
		// Each channel stores an override byte, and any nonzero value counts as set; only then is
		// a raw color int read after the factor.
		entry.setAmbientColorOverride(reader.readChar() != 0);
		entry.setAmbientFactor(reader.readDouble());
		if (entry.isAmbientColorOverride()) {
			entry.setAmbientColor(Colour.fromRaw(reader.readSignedInt()));
		}
		entry.setDiffuseColorOverride(reader.readChar() != 0);
		entry.setDiffuseFactor(reader.readDouble());
		if (entry.isDiffuseColorOverride()) {
			entry.setDiffuseColor(Colour.fromRaw(reader.readSignedInt()));
		}
		// Maps are read in a fixed order: diffuse, specular, reflection, opacity, bump,
		// refraction; bump has no factor read before it.
		readMapParams(reader, entry.getDiffuseMap());
		entry.setSpecularColorOverride(reader.readChar() != 0);
		entry.setSpecularFactor(reader.readDouble());
		if (entry.isSpecularColorOverride()) {
			entry.setSpecularColor(Colour.fromRaw(reader.readSignedInt()));
		}
		readMapParams(reader, entry.getSpecularMap());
		entry.setReflectivity(reader.readDouble());
		readMapParams(reader, entry.getReflectionMap());
		entry.setOpacity(reader.readDouble());
		readMapParams(reader, entry.getOpacityMap());
		readMapParams(reader, entry.getBumpMap());
		entry.setRefractionIndex(reader.readDouble());
		readMapParams(reader, entry.getRefractionMap());
		reader.debugLine("// MATERIAL after known items:" + reader.getStreamPosition());
		if (unknownMaterialCheck && reader.isR2007OrLater()) {
			double[] unknownDoubles = new double[3];
			for (int i = 0; i < 3; i++) {
				unknownDoubles[i] = reader.readDouble();
			}
			int[] unknownInts = new int[2];
			for (int i = 0; i < 2; i++) {
				unknownInts[i] = reader.readSignedInt();
			}
		}
		reader.debugLine("// MATERIAL @ Read End: " + reader.getStreamPosition());
	}

	/**
	 * Reads a 4x4 matrix from the DWG file.
	 *
	 * @param reader DWG file reader
	 * @return object mapping matrix
	 */
	private static Transform3D readMatrix(DwgFormatReader reader)
	{
		// The 16 doubles arrive row by row, m00 to m33, and are passed on in that same order.
		final double m00 = reader.readDouble();
		final double m01 = reader.readDouble();
		final double m02 = reader.readDouble();
		final double m03 = reader.readDouble();
		final double m10 = reader.readDouble();
		final double m11 = reader.readDouble();
		final double m12 = reader.readDouble();
		final double m13 = reader.readDouble();
		final double m20 = reader.readDouble();
		final double m21 = reader.readDouble();
		final double m22 = reader.readDouble();
		final double m23 = reader.readDouble();
		final double m30 = reader.readDouble();
		final double m31 = reader.readDouble();
		final double m32 = reader.readDouble();
		final double m33 = reader.readDouble();
		AffineTransform3D result = new AffineTransform3D(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33);
		// An identity matrix is replaced by the shared Transform3D.IDENTITY.
		return (result.isIdentity() ? Transform3D.IDENTITY : result);
	}

	/**
	 * reads mapping information for a surface or texture.
	 *
	 * @param reader DWG file reader
	 * @param map mapper to write the read-in information to.
	 * @throws IOException
	 */
	private static void readMapParams(DwgFormatReader reader, ImageOptions map) throws IOException
	{
		map.setScale(reader.readDouble());
		map.setProjection(MappingProjection.ofIndex(reader.readChar()));
		map.setCoordinateSpace(BlockTransform.fromCode(reader.readChar()));
		map.setWrapMode(TextureWrapMode.ofIndex(reader.readChar()));

		map.setTransformMatrix(readMatrix(reader));

		// CurrentScene is passed as the fallback for the source index.
		map.setSource(ImageSource.fromIndex(reader.readChar(), ImageSource.CurrentScene));
		switch (map.getSource()) {
			// Only an image file source keeps data on the map, its file name; sources other than
			// ImageFile and OtherSource read nothing more.
			case ImageFile:
				map.setFileName(reader.readStringValue());
				break;
			case OtherSource:
				// values of other sources are skipped
				switch (reader.readShort()) {
					case 0:
						reader.readChar();
						reader.readDouble();
						reader.readSignedInt();
						reader.readChar();
						reader.readDouble();
						reader.readSignedInt();
						reader.readDouble();
						reader.readDouble();
						reader.readDouble();
						break;
					case 1:
						reader.readChar();
						reader.readDouble();
						reader.readSignedInt();
						reader.readChar();
						reader.readDouble();
						reader.readSignedInt();
						reader.readDouble();
						reader.readDouble();
						break;
				}
				break;
		}
	}

	@Override
	public String getDxfName()
	{
		return "MATERIAL";
	}

	@Override
	public String getSubclassMarker()
	{
		return "AcDbMaterial";
	}
}
