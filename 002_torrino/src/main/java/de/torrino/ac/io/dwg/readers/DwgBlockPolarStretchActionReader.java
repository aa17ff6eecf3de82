/*
 * Decodes a polar stretch action. After the action base fields, it replaces each node connection
 * in place, then reads four counted sections: frame points, rotated entity handles, stretched
 * entities with index arrays, and stretched nodes with index arrays. Handles are registered with
 * resolvers that fill the object's lists later. A distance scale, an angle offset and one unused
 * byte close the record.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcEvalExpr;
import de.torrino.ac.db.AcBlockPolarStretchAction;
import de.torrino.ac.io.dwg.DwgHandle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Primitives;
import de.torrino.geom.Angle;

import java.io.IOException;
import java.util.ListIterator;

class DwgBlockPolarStretchActionReader extends DwgBlockActionReader<AcBlockPolarStretchAction> {


	@Override
	protected void readObjectData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final AcBlockPolarStretchAction obj) throws IOException {
		super.readObjectData(reader, info, obj);

		// The object's own handle is passed to each handle read below as the base for its handle
		// references.
		final long objHandle = obj.getHandle().getValue();

		for (final ListIterator<AcEvalExpr.ParameterNodeConnection> iter = obj.getNodeConnections().listIterator(); iter.hasNext(); ) {
			iter.next();
			iter.set(readConnection(reader));
		}

		{
			// Counts are made unsigned, so a raw short of -1 means 65535 points, not zero.
			final int count = Primitives.unsigned(reader.readBitShort());
			for (int n = 0; n < count; n++) {
				obj.getPoints().add(reader.readRawPoint2D());
			}
		}

		{
			final int count = Primitives.unsigned(reader.readBitShort());
			for (int n = 0; n < count; n++) {
				reader.readHandleAndAddResolver(objHandle, h -> obj.getRotatedEntityHandles().add(h));
			}
		}

		{
			final int count = Primitives.unsigned(reader.readBitShort());
			for (int n = 0; n < count; n++) {
				final DwgHandle handle = reader.readHandle(objHandle);
				final int[] indices = readIndices(reader);
				// The index array is captured now and attached together with the entity once its
				// handle resolves.
				reader.addHandleResolver(handle.getValue(), h -> obj.addStretchEntity(h, indices));
			}
		}

		{
			// Unlike the counts above, this one is not made unsigned, so a negative raw value
			// reads no nodes.
			final short count = reader.readBitShort();
			for (int n = 0; n < count; n++) {
				obj.addStretchNode(reader.readBitLong(), readIndices(reader));
			}
		}
		obj.setDistanceScaling(reader.readBitDouble());
		obj.setAngleOffset(Angle.radians(reader.readBitDouble()));
		// trailing byte is read but not used
		reader.readRawChar();
	}

	@Override
	@NotNull
	protected AcBlockPolarStretchAction create(@NotNull final DwgReader reader) {
		return new AcBlockPolarStretchAction(reader.getDrawing());
	}

	@Override
	@NotNull
	public String getAcClass() {
		return "AcDbBlockPolarStretchAction";
	}

	@Override
	@NotNull
	public String getDxfObjectType() {
		return "BLOCKPOLARSTRETCHACTION";
	}

	@Override
	@NotNull
	public Class<AcBlockPolarStretchAction> getDecaffClass() {
		return AcBlockPolarStretchAction.class;
	}

}
