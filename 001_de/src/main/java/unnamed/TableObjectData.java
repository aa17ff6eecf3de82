/*
 * Holds the placement of a table's block: the block record, normal, position, scale, rotation,
 * colour and a transform. It is filled in one of three ways: from a binary object reader in a
 * fixed field order, from tagged group codes delivered one at a time through the on* callbacks, or
 * by copying another instance. visitTable writes the same groups that onDouble, onInt and onString
 * accept, so written data can be read back. The block record is always set by a callback, either
 * when the awaited handle resolves or when the copy context makes its shared copy.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.io.IOException;

public class TableObjectData implements DwgObjectHandler
{
	/**
	 * Assigned in the owner constructor or later by TableObjectLinkCallback; it may be null until
	 * that callback runs.
	 */
	de.torrino.ac.database.BlockTableRecord blockRecord;

	private Vec3 normal;
	private Point2 position;
	private Vec3 scale;
	private Angle rotation;
	private de.torrino.ac.database.Colour color;
	private Transform3D transform;

	/**
	 * Defaults: a unit-Z normal, origin, unit scale, zero rotation, by-layer colour and the
	 * identity transform. Tagged reading then overwrites only the codes that appear.
	 */
	TableObjectData(de.torrino.ac.database.BlockTableRecord owner)
	{
		this.blockRecord = owner;
		this.normal = Vec3.UNIT_Z;
		this.position = Point2.ORIGIN;
		this.scale = Vec3.ONE;
		this.rotation = Angle.ZERO_RADIANS;
		this.color = de.torrino.ac.database.Colour.byLayer;
		this.transform = Transform3D.IDENTITY;
	}

	/**
	 * Copies block content; the block record is the copy's record, set once the copy context maps
	 * it.
	 */
	TableObjectData(TableObjectData source, de.torrino.ac.database.CopyContext context)
	{
		// The copy's blockRecord stays null until the shared copy's callback sets it.
		if (source.blockRecord != null)
			context.copyObject(source.blockRecord.getHandle(), de.torrino.ac.database.CreateMode.SharedCreate, new TableObjectLinkCallback(this));
		this.normal = source.normal;
		// A new AffineTransform3D is made from the source transform, so a Matrix4 being filled on
		// the source is not shared with the copy.
		this.position = source.position.getCopy();
		this.scale = source.scale;
		this.rotation = source.rotation;
		this.color = source.color;
		this.transform = new AffineTransform3D(source.transform);
	}

	public TableObjectData(de.torrino.ac.io.dwg.ObjectDataReader reader)
		throws IOException
	{
		// The reference is registered before any fields are read. The read order that follows must
		// match the binary layout: normal, position, scale, rotation, colour, then the 16 matrix
		// values.
		reader.resolveReference(new TableObjectLinkCallback(this));

		this.normal = reader.readVector3D();
		this.position = reader.readPoint3D();
		this.scale = reader.readVector3D();
		this.rotation = Angle.fromRadians(reader.readBitDouble());

		this.color = reader.readColor();

		// 16 matrix values
		this.transform = new AffineTransform3D(
			reader.readBitDouble(),
			reader.readBitDouble(),
			reader.readBitDouble(),
			reader.readBitDouble(),
			reader.readBitDouble(),
			reader.readBitDouble(),
			reader.readBitDouble(),
			reader.readBitDouble(),
			reader.readBitDouble(),
			reader.readBitDouble(),
			reader.readBitDouble(),
			reader.readBitDouble(),
			reader.readBitDouble(),
			reader.readBitDouble(),
			reader.readBitDouble(),
			reader.readBitDouble()
		);
	}

	@Override
	public boolean onDouble(short code, double value, ReadContext context)
	{
		switch (code)
		{
			default:
				return false;

			// Codes 14, 24 and 34 each replace one component of the normal; Coords chooses the
			// component from the code. Positions use 15, 25 and 35, and scale uses 16, 26 and 36,
			// in the same way.
			case 14:
			case 24:
			case 34:
				this.normal = de.torrino.ac.database.Coords.withVector3DCoordinate(this.normal, code, value);
				return true;

			case 15:
			case 25:
			case 35:
				this.position = de.torrino.ac.database.Coords.withPoint3DCoordinate(this.position, code, value);
				return true;

			case 16:
			case 26:
			case 36:
				this.scale = de.torrino.ac.database.Coords.withVector3DCoordinate(this.scale, code, value);
				return true;

			case 46:
				this.rotation = Angle.fromRadians(value);
				return true;

			case 47:
				// The first code-47 value replaces any other transform with an empty Matrix4. Each
				// later value is appended, and the result of add is returned as the handled flag.
				if (!(this.transform instanceof de.torrino.ac.database.Matrix4))
					this.transform = new de.torrino.ac.database.Matrix4();
				return ((de.torrino.ac.database.Matrix4) this.transform).add(value);
		}
	}

	@Override
	public boolean onShort(short code, short value, ReadContext context)
	{
		return false;
	}

	@Override
	public boolean onInt(short code, int value, ReadContext context)
	{
		switch (code)
		{
			default:
				return false;

			case 93:
				// A value that Colour cannot decode keeps the current colour, which starts as
				// by-layer.
				this.color = de.torrino.ac.database.Colour.fromOrDefault(value, this.color);
				return true;
		}
	}

	@Override
	public boolean onLong(short code, long value, ReadContext context)
	{
		return false;
	}

	@Override
	public boolean onString(short code, String value, ReadContext context)
	{
		switch (code)
		{
			default:
				return false;

			case 341:
				// The block record is set when the handle resolves, not at this point.
				context.awaitObject(de.torrino.ac.database.Handle.parse(value), new TableObjectLinkCallback(this));
				return true;
		}
	}

	@Override
	public boolean onBytes(short code, byte[] value, ReadContext context)
	{
		return false;
	}

	@Override
	public boolean onEnd(ReadContext context)
	{
		// If code-47 values began but did not fill the matrix, the transform goes back to identity
		// and onEnd reports failure. A transform that was never touched passes.
		if (this.transform instanceof de.torrino.ac.database.Matrix4)
			if (!((de.torrino.ac.database.Matrix4) this.transform).isFull())
			{
				Debug.d("Not enough group codes with number %0", 47);
				this.transform = Transform3D.IDENTITY;
				return false;
			}

		return true;
	}

	@Override
	public void visitEntity(ChangeListener listener)
	{
	}

	@Override
	public void visitTable(CountingWriter writer)
	{
		// This write order mirrors the codes accepted by the on* methods: 341, 14/15/16, 46, 93,
		// then one code-47 group per matrix value.
		writer.writeEntityRef(341, blockRecord);

		writer.writePoint3d(14, this.normal);
		writer.writePoint(15, this.position);
		writer.writePoint3d(16, this.scale);
		writer.addDouble(46, this.rotation.getRadians());

		writer.addInt(93, this.color.getEncodedValue());

		// Each array element becomes its own 47 group, so onDouble rebuilds a Matrix4 by appending
		// them in the same order.
		double[] values = this.transform.toArray();
		for (final double value : values)
			writer.addDouble(47, value);
	}

	public de.torrino.ac.database.BlockTableRecord getBlockRecord()
	{
		return blockRecord;
	}

	public Point2 getPosition()
	{
		return position;
	}

	/**
	 * Combines offset, scale, position and normal through BaseEntity.computeTransform.
	 */
	public Transform3D build()
	{
		// The stored transform plays no part here. Only the three scale components, the rotation,
		// the normal and the position are passed.
		return de.torrino.ac.database.BaseEntity.computeTransform(
			this.scale.getX(), this.scale.getY(), this.scale.getZ(),
			this.rotation,
			this.normal,
			this.position
		);
	}
}
