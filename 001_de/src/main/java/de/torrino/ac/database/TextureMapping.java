package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.GroupHandler;
import unnamed.ObjectVisitor;
import unnamed.ReadContext;
import unnamed.Transform3D;

/**
 * Represents a texture mapping which is read from and written to a set of group codes.
 */
class TextureMapping implements ImageOptions, GroupHandler, ObjectVisitor {
	private final short[] groupCodes;

	private double scale = 1.0;
	private ImageSource sourceType;
	private String imageName;
	private MappingProjection projection;
	private TextureWrapMode wrapMode;
	private  EnumFlags<BlockTransform> coordinateSpace;
	private Transform3D transform;

	/**
	 * Create a copy from another texture mapping
	 * @param other the mapping to copy. Must not be <code>null</code>
	 */
	TextureMapping(final TextureMapping other) {
		// The copy shares the group code array, the coordinate space flags and the transform with
		// the source rather than duplicating them.
		this(other.groupCodes);

		this.scale = other.scale;
		this.sourceType = other.sourceType;
		this.imageName = other.imageName;
		this.projection = other.projection;
		this.wrapMode = other.wrapMode;
		this.coordinateSpace = other.coordinateSpace;
		this.transform = other.transform;
	}

	/**
	 * Create a new instance
	 * @param groupCodes the group codes that are reserved for that kind of texture.
	 *   This is an array with at least 7 entries.
	 *   The first entry is the group code for the scale (a floating point value).
	 *   The second entry is the group code for the source type.
	 *   The third entry is the group code for the image name.
	 *   The fourth entry is the group code for the projection type.
	 *   The fifth entry is the group code for the texture wrapping mode.
	 *   The sixth entry is the group code for the coordinate space.
	 *   The seventh entry is the group code for the values of the transformation
	 *   matrix, which is repeated for each value.
	 */
	TextureMapping(final short[] groupCodes) {
		// The array is kept by reference, so indices 0 to 6 must stay valid for the lifetime of
		// this mapping.
		this.groupCodes = groupCodes;

		// These defaults match the values that writeFields compares against, so a fresh mapping
		// writes no enum fields.
		this.projection = MappingProjection.Planar;
		this.wrapMode = TextureWrapMode.Tile;
		this.coordinateSpace = BlockTransform.defaultType;
		this.transform = Transform3D.IDENTITY;
		this.sourceType = ImageSource.ImageFile;
	}

	@Override
	public void setScale(double scale) {
		this.scale = scale;
	}

	@Override
	public ImageSource getSource() {
		return this.sourceType;
	}

	@Override
	public void setSource(ImageSource sourceType) {
		this.sourceType = sourceType;
	}

	@Override
	public void setFileName(String fileName) {
		this.imageName = fileName;
	}

	@Override
	public void setProjection(MappingProjection projection) {
		this.projection = projection;
	}

	@Override
	public void setWrapMode(TextureWrapMode wrapMode) {
		this.wrapMode = wrapMode;
	}

	@Override
	public void setCoordinateSpace(EnumFlags<BlockTransform> coordinateSpace) {
		this.coordinateSpace = coordinateSpace;
	}

	@Override
	public void setTransformMatrix(Transform3D transform) {
		this.transform = transform;
	}

	@Override
	public boolean onDouble(short groupCode, double value, ReadContext readContext) {
		// Index 0 holds the scale code and index 6 the transform code; the other indices arrive
		// through onShort and onString.
		if (groupCode == groupCodes[0])
		{
			this.scale = value;
			return true;
		}
		if (groupCode == groupCodes[6]) {
			// The first transform value replaces the identity default with a collector, and later
			// values append to that same collector.
			if (!(this.transform instanceof Matrix4)) {
				this.transform = new Matrix4();
			}
			// The result of addValue is returned, so a surplus value beyond a full matrix can be
			// reported as unhandled.
			return ((Matrix4)this.transform).add(value);
		}
		return false;
	}

	@Override
	public boolean onShort(short groupCode, short value, ReadContext readContext) {
		if (groupCode == groupCodes[1]) {
			// An unknown source index keeps the current source type, while the other enums fall
			// back to their own defaults.
			this.sourceType = ImageSource.fromIndex(value, this.sourceType);
			return true;
		}
		if (groupCode == groupCodes[3]) {
			this.projection = MappingProjection.ofIndex(value);
			return true;
		}
		if (groupCode == groupCodes[4]) {
			this.wrapMode = TextureWrapMode.ofIndex(value);
			return true;
		}
		if (groupCode == groupCodes[5]) {
			this.coordinateSpace = BlockTransform.fromCode(value);
			return true;
		}
		return false;
	}

	@Override
	public boolean onInt(short groupCode, int value, ReadContext readContext) {
		return false;
	}

	@Override
	public boolean onLong(short groupCode, long value, ReadContext readContext) {
		return false;
	}

	@Override
	public boolean onString(short groupCode, String value, ReadContext readContext) {
		if (groupCode == groupCodes[2]) {
			this.imageName = value;
			return true;
		}
		return false;
	}

	@Override
	public boolean onBytes(short groupCode, byte[] bytes, ReadContext readContext) {
		return false;
	}

	@Override
	public boolean onEnd(ReadContext readContext) {
		// A partly read matrix is thrown away and replaced by the identity, and false signals the
		// incomplete read.
		if (this.transform instanceof Matrix4) {
			if (!((Matrix4)this.transform).isFull()) {
				Debug.d("Not enough group codes with number %0", Short.valueOf(groupCodes[6]));
				this.transform = Transform3D.IDENTITY;
				return false;
			}
		}
		return true;
	}

	boolean isValid() {
		// A transform that is not a value list counts as valid.
		if (this.transform instanceof Matrix4) {
			try {
				return ((Matrix4) this.transform).isFull();
			} catch (ClassCastException e) {
				Debug.d(e);
			}
		}
		return true;
	}

	@Override
	public void visitEntity(ChangeListener returnListener) {
		// nothing to do
	}

	@Override
	public void visitTable(CountingWriter countingWriter) {
		// Each field is written only when it differs from the constructor default; for example a
		// scale of 1.0 produces no output.
		countingWriter.writeDoubleIfChanged(groupCodes[0], this.scale, 1.0);
		countingWriter.writeIntIfChanged(groupCodes[1], this.sourceType.ordinal(), ImageSource.ImageFile.ordinal());
		countingWriter.writeStringIfChanged(groupCodes[2], this.imageName, null);
		countingWriter.writeIntIfChanged(groupCodes[3], this.projection.ordinal(), MappingProjection.Planar.ordinal());
		countingWriter.writeIntIfChanged(groupCodes[4], this.wrapMode.ordinal(), TextureWrapMode.Tile.ordinal());
		countingWriter.writeEnumIfChanged(groupCodes[5], this.coordinateSpace, BlockTransform.defaultType);
		// The transform values are written one per entry, all under the same group code at index
		// 6.
		if (!this.transform.isIdentity())
		{
			for (double value: this.transform.toArray()) {
				countingWriter.addDouble(groupCodes[6], value);
			}
		}
	}
}
