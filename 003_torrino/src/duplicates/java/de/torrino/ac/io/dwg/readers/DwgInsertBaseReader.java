/*
 * Shared reading of block references for subclasses, which create the concrete object.
 * readInternalData consumes, in order, the insertion point, the three scale factors in a
 * version-dependent encoding, the rotation, the extrusion vector and the attributes flag. It then
 * reads the handles: the referenced block and, only when attributes are present, the attribute
 * sequence and one trailing handle.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockReference;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * Base class for reading Insert and MInsert objects from a DWG file
 *
 * @param <T> the object type
 */
abstract class DwgInsertBaseReader<T extends AcBlockReference<T>> extends DwgEntityReader<T> {
    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo objectInfo, @NotNull T insert) throws IOException {
        // 10
        insert.setInsertPoint(reader.readBitPoint3D());

        // R13/R14 always stores three bit doubles. Other versions use a two-bit selector for a
        // compact encoding. For example, selector 2 followed by raw 2.5 yields scale (2.5, 2.5,
        // 2.5), and selector 3 stores nothing and yields 1 on every axis.
        double sx, sy, sz;
        if (reader.isR13R14()) {
            sx = reader.readBitDouble();
            sy = reader.readBitDouble();
            sz = reader.readBitDouble();
        } else {
            switch (reader.readBits(2)) {
                case 0:
                    sx = reader.readRawDouble();
                    // Y and Z are read with the X value just read as their default.
                    sy = reader.readBitDoubleWithDefault(sx);
                    sz = reader.readBitDoubleWithDefault(sx);
                    break;

                case 1:
                    sx = 1.0;
                    sy = reader.readBitDoubleWithDefault(1.0);
                    sz = reader.readBitDoubleWithDefault(1.0);
                    break;

                case 2:
                    sx = reader.readRawDouble();
                    sy = sz = sx;
                    break;

                default:
                    // no scale data stored
                    sx = sy = sz = 1.0;
                    break;
            }
        }
        insert.setScaleX(sx);
        insert.setScaleY(sy);
        insert.setScaleZ(sz);

        // 50
        insert.setRotation(Angle.radians(reader.readBitDouble()));

        // 210
        insert.setUpward(reader.readBitVector3D());

        // 66
        boolean hasAttributes = reader.readBool();

        // The object's own handle value, used as the base for decoding every handle read below.
        long baseHandle = insert.getHandle().getValue();

        // 2
        ReadHelper.readHandleAndSetBlock(baseHandle, reader, insert::setBlock);

        if (hasAttributes) {

            // R2004 and newer store an explicit count followed by that many handles; older
            // versions store a start and an end handle.
            if (reader.isR2004AndNewer()) {
                // 330*
                ReadHelper.readAndRegisterSequence(baseHandle, reader, reader.readBitLong());
            } else {
                // 330*
                ReadHelper.readAndRegisterSequenceStartEnd(baseHandle, reader);
            }

            // 340
            reader.readHandle(baseHandle);
        }
    }
}
