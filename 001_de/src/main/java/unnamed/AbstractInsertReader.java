/*
 * Reads the fields shared by block-reference entities, in exact stream order: insert point,
 * per-axis scale, rotation, up direction, the referenced block, and the attribute handles when a
 * flag says they are present. Subclasses such as InsertReader supply the concrete entity.
 */
package unnamed;

import de.torrino.ac.database.BaseEntity;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

abstract class AbstractInsertReader<T extends BaseEntity<T>> extends AbstractObjectCodec<T> {

    @Override
    protected void readFields(DwgFormatReader input,
                              ChunkRecord record,
                              T entity) throws IOException {
        entity.setInsertPoint( input.readPoint3d() );
        double sx, sy, sz;
        if (input.isR13OrR14()) {
            entity.setScaleX( input.readDouble() );
            entity.setScaleY( input.readDouble() );
            entity.setScaleZ( input.readDouble() );
        } else {
            // Outside R13 and R14, two flag bits pick the scale encoding. Case 0 reads X raw and
            // reads Y and Z with X as their default. Case 1 fixes X at 1 and Y and Z default to
            // it. Case 2 reads one raw value for all three axes. Case 3 sets all three to 1.
            switch (input.readBits(2)) {
                case 0:
                    sx = input.readRawDouble();
                    sy = input.readDefaultDouble(sx);
                    sz = input.readDefaultDouble(sx);
                    break;
                case 1:
                    sx = 1;
                    sy = input.readDefaultDouble(sx);
                    sz = input.readDefaultDouble(sx);
                    break;
                case 2:
                    sx = sy = sz = input.readRawDouble();
                    break;
                default:
                    sx = sy = sz = 1;
            }
            entity.setScaleX(sx);
            entity.setScaleY(sy);
            entity.setScaleZ(sz);
        }
        entity.setRotation(Angle.fromRadians(input.readDouble()));
        entity.setUpwardDir(input.readCoordinate());
        // The attribute flag is read before the block reference is resolved, but the attribute
        // handles it announces come after that reference in the stream.
        final boolean has_attribs = input.readBit();
        long handle = entity.getHandle().getValue();
        DwgObjectDispatcher.readBlockReference(handle, input, new AttributeCollector(this, entity));
        if (has_attribs) {
            if (input.isR2004OrLater()) {
                int attr_count = input.readSignedInt();
                DwgObjectDispatcher.readHandleList(handle, input, attr_count);
            } else {
                DwgObjectDispatcher.readHandlePair(handle, input);
            }
            input.getPositionAt(handle);
        }
    }

}
