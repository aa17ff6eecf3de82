package unnamed;

import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * Placement data for a table, filled either from a binary reader or from group codes 14 to 47, 93
 * and 341.
 */
public class TableObjectData implements DwgObjectHandler
{
	de.torrino.ac.database.BlockTableRecord owner;

	private Vec3 position;
	private Point2 normal;
	private Vec3 offset;
	private Angle scale;
	private de.torrino.ac.database.Colour unitType;
	private Transform3D groupCodes;

	TableObjectData(de.torrino.ac.database.BlockTableRecord owner)
	{
		this.owner = owner;
		this.position = Vec3.UNIT_Z;
		this.normal = Point2.ORIGIN;
		this.offset = Vec3.ONE;
		this.scale = Angle.ZERO_RADIANS;
		this.unitType = de.torrino.ac.database.Colour.byLayer;
		this.groupCodes = Transform3D.IDENTITY;
	}

	/**
	 * Copies block content; the block record is the copy's record, set once the copy context maps
	 * it.
	 */
	TableObjectData(TableObjectData source, de.torrino.ac.database.CopyContext context)
	{
		if (source.owner != null)
			context.copyObject(source.owner.getHandle(), de.torrino.ac.database.CreateMode.SharedCreate, new TableObjectLinkCallback(this));
		this.position = source.position;
		this.normal = source.normal.getCopy();
		this.offset = source.offset;
		this.scale = source.scale;
		this.unitType = source.unitType;
		this.groupCodes = new AffineTransform3D(source.groupCodes);
	}

	public TableObjectData(de.torrino.ac.io.dwg.ObjectDataReader reader)
		throws IOException
	{
		// The binder is registered before the fields are read.
		reader.readSections(new TableObjectLinkCallback(this));

		this.position = reader.readVector3D();
		this.normal = reader.getVersion();
		this.offset = reader.readVector3D();
		// The stored double is in radians, and visitTable writes it back in radians.
		this.scale = Angle.fromRadians(reader.readRawDouble());

		this.unitType = reader.readDocument();

		// 16 matrix values
		this.groupCodes = new AffineTransform3D(
			reader.readRawDouble(),
			reader.readRawDouble(),
			reader.readRawDouble(),
			reader.readRawDouble(),
			reader.readRawDouble(),
			reader.readRawDouble(),
			reader.readRawDouble(),
			reader.readRawDouble(),
			reader.readRawDouble(),
			reader.readRawDouble(),
			reader.readRawDouble(),
			reader.readRawDouble(),
			reader.readRawDouble(),
			reader.readRawDouble(),
			reader.readRawDouble(),
			reader.readRawDouble()
		);
	}

	@Override
	public boolean onDouble(short code, double value, ReadContext context)
	{
		// Codes 14/24/34, 15/25/35 and 16/26/36 set the X, Y and Z parts of one value each; which
		// axis is updated is chosen by the code itself.
		switch (code)
		{
			default:
				return false;

			case 14:
			case 24:
			case 34:
				this.position = de.torrino.ac.database.Coords.withVector3DCoordinate(this.position, code, value);
				return true;

			case 15:
			case 25:
			case 35:
				this.normal = de.torrino.ac.database.Coords.withPoint3DCoordinate(this.normal, code, value);
				return true;

			case 16:
			case 26:
			case 36:
				this.offset = de.torrino.ac.database.Coords.withVector3DCoordinate(this.offset, code, value);
				return true;

			case 46:
				this.scale = Angle.fromRadians(value);
				return true;

			// The first 47 code replaces the preset transform with a builder, and each later 47
			// adds one value to it.
			case 47:
				if (!(this.groupCodes instanceof de.torrino.ac.database.Matrix4))
					this.groupCodes = new de.torrino.ac.database.Matrix4();
				return ((de.torrino.ac.database.Matrix4) this.groupCodes).add(value);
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
				this.unitType = de.torrino.ac.database.Colour.fromOrDefault(value, this.unitType);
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
				// Unlike TableContentObject, a zero handle is awaited here too.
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
		// When fewer values than a full matrix arrive, the transform falls back to IDENTITY and
		// onEnd reports failure.
		if (this.groupCodes instanceof de.torrino.ac.database.Matrix4)
			if (!((de.torrino.ac.database.Matrix4) this.groupCodes).isFull())
			{
				Debug.d("Not enough group codes with number %0", 47);
				this.groupCodes = Transform3D.IDENTITY;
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
		writer.writeEntityRef(341, owner);

		writer.writePoint3d(14, this.position);
		writer.writePoint(15, this.normal);
		writer.writePoint3d(16, this.offset);
		writer.addDouble(46, this.scale.getRadians());

		writer.addInt(93, this.unitType.getEncodedValue());

		// Writes one 47 code for each matrix value, mirroring how onDouble reads them.
		double[] values = this.groupCodes.toArray();
		for (final double value : values)
			writer.addDouble(47, value);
	}

	public de.torrino.ac.database.BlockTableRecord getOwner()
	{
		return owner;
	}

	public Point2 getNormal()
	{
		return normal;
	}

	/**
	 * Combines offset, scale, position and normal through BaseEntity.computeTransform.
	 */
	public Transform3D build()
	{
		return de.torrino.ac.database.BaseEntity.computeTransform(
			this.offset.getX(), this.offset.getY(), this.offset.getZ(),
			this.scale,
			this.position,
			this.normal
		);
	}
}
