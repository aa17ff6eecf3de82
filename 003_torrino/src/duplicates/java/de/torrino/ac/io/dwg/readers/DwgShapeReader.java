/*
 * Reads a shape entity. It reads the placement and geometry fields and the shape index, then
 * registers a deferred resolver that links the text style holding the shape once its handle can be
 * looked up.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcShape;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;
import de.torrino.util.Primitives;
import de.torrino.util.debug.Debug;

import java.io.IOException;

class DwgShapeReader extends DwgEntityReader<AcShape> {

    /**
     * DWG object type of this class
     */
    public static final int DWG_OBJECT_TYPE = 0x21;

    @Override
    @NotNull
    protected AcShape create(@NotNull final DwgReader reader) {
        return reader.createShape();
    }

    @SuppressWarnings("AutoUnboxing")
    @Override
    protected void readInternalData(@NotNull final DwgReader reader,
                                    @NotNull final ObjectInfo objectInfo,
                                    @NotNull final AcShape entity) throws IOException {
        entity.setPosition(reader.readBitPoint3D());
        entity.setSize(reader.readBitDouble());
        // The rotation and slant angles are stored in radians.
        entity.setRotationAngle(Angle.radians(reader.readBitDouble()));
        entity.setAspectRatio(reader.readBitDouble());
        entity.setSlantAngle(Angle.radians(reader.readBitDouble()));
        entity.setThickness(reader.readBitDouble());
        // Converting to unsigned keeps shape indexes above 32767 from turning negative.
        entity.setShapeIndex(Primitives.unsigned(reader.readBitShort())); // unsigned short
        // The upward direction is read as a plain bit vector, not through the extrusion read used
        // by other entities.
        entity.setUpward(reader.readBitVector3D());

        // Resolver for shape style
        reader.readHandleAndAddResolver(entity.getHandle().getValue(), (handle) -> {
            // This runs after the handle is resolved. If the target is not a text style, an error
            // is logged and the shape keeps no style.
            final AcTextStyle textStyle = handle.getObjectAs(AcTextStyle.class);
            if (textStyle == null) {
                Debug.error("Not a STYLE: %0", handle.getObject());
                return;
            }
            entity.setShapeStyle(textStyle);
        });
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "SHAPE";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbShape";
    }
}
