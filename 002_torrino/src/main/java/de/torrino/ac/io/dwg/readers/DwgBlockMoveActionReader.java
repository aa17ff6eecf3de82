/*
 * Decodes a move action. After the action base fields, it overwrites each existing node connection
 * in place, then reads a scale, an angle offset and an XY direction code.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockAction;
import de.torrino.ac.db.AcEvalExpr;
import de.torrino.ac.db.AcBlockMoveAction;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.io.IOException;
import java.util.ListIterator;

class DwgBlockMoveActionReader extends DwgBlockActionReader<AcBlockMoveAction> {


	@Override
	protected void readObjectData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final AcBlockMoveAction obj) throws IOException {
		super.readObjectData(reader, info, obj);

		// The list the base left on the object sets how many connections are read, not a count in
		// the stream. Each slot is replaced with a freshly read connection.
		for (final ListIterator<AcEvalExpr.ParameterNodeConnection> iter = obj.getNodeConnections().listIterator(); iter.hasNext(); ) {
			iter.next();
			iter.set(readConnection(reader));
		}
		obj.setScale(reader.readBitDouble());
		// The stream holds the angle offset as a plain double, and it is wrapped here as radians.
		obj.setAngleOffset(Angle.radians(reader.readBitDouble()));
		obj.setXYDirection(AcBlockAction.XYDirection.fromInternal(reader.readRawChar(), obj.getXYDirection()));
	}

	@Override
	@NotNull
	protected AcBlockMoveAction create(@NotNull final DwgReader reader) {
		return new AcBlockMoveAction(reader.getDrawing());
	}

	@Override
	@NotNull
	public String getAcClass() {
		return "AcDbBlockMoveAction";
	}

	@Override
	@NotNull
	public String getDxfObjectType() {
		return "BLOCKMOVEACTION";
	}

	@Override
	@NotNull
	public Class<AcBlockMoveAction> getDecaffClass() {
		return AcBlockMoveAction.class;
	}
}
