/*
 * Reads a stretch action of a dynamic block. After the base action data come a fixed set of
 * connections, a point list, stretch entities with index arrays, and stretch nodes. Distance
 * scaling, an angle offset and a scaling direction close the record. Entity handles are resolved
 * later, and each entity is added with its indices once it resolves.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockAction;
import de.torrino.ac.db.AcBlockStretchAction;
import de.torrino.ac.io.dwg.DwgHandle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Primitives;
import de.torrino.geom.Angle;

import java.io.IOException;
import java.util.ListIterator;

/**
 * Reader for {@link AcBlockStretchAction}
 */
public class DwgBlockStretchActionReader extends DwgBlockActionReader<AcBlockStretchAction> {

    @Override
    protected void readObjectData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo readInfo, @NotNull final AcBlockStretchAction object) throws IOException {
        super.readObjectData(reader, readInfo, object);

        // Base value for the relative handles of the stretch entities.
        final long h = object.getHandle().getValue();

        // Connections
        for (final ListIterator it = object.getNodeConnections().listIterator(); it.hasNext(); ) {
            // Fills each existing connection slot in order. The count is the list's size and is
            // not read from the stream.
            it.next();
            it.set(readConnection(reader));
        }

        // Points
        for (int length = Primitives.unsigned(reader.readBitShort()), i = 0; i < length; i++) {
            // The point count is a bit short read as unsigned. Each raw 2D point is appended to
            // the existing list.
            object.getPoints().add(reader.readRawPoint2D());
        }

        // Stretch Entities
        for (int length = reader.readBitLong(), i = 0; i < length; i++) {
            // Handle and index array are read together for each entity, so both must be consumed
            // before the next entity.
            final DwgHandle handle = reader.readHandle(h);
            final int[] indices = readIndices(reader);
            // Indices are captured now. The entity is attached only when the handle resolves, and
            // it is passed as resolved without a type check.
            reader.addHandleResolver(handle.getValue(), target -> object.addStretchEntity(target, indices));
        }

        // Stretch Nodes
        for (int length = Primitives.unsigned(reader.readBitShort()), i = 0; i < length; i++) {
            // Each node is a bit long id followed by its index array, stored directly with no
            // handle resolution.
            object.addStretchNode(reader.readBitLong(), readIndices(reader));
        }

        object.setDistanceScaling(reader.readBitDouble());

        object.setAngleOffset(Angle.radians(reader.readBitDouble()));

        // An unknown direction code keeps the current scaling direction.
        object.setScalingDirection(AcBlockAction.XYDirection.fromInternal(reader.readBitShort(), object.getScalingDirection()));
    }

    @Override
    @NotNull
    protected AcBlockStretchAction create(@NotNull final DwgReader reader) {
        return new AcBlockStretchAction(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbBlockStretchAction";
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "BLOCKSTRETCHACTION";
    }

    @Override
    @NotNull
    public Class<AcBlockStretchAction> getDecaffClass() {
        return AcBlockStretchAction.class;
    }
}
