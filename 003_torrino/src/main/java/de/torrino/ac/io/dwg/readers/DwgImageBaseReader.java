/*
 * Shared reading of raster image entities for subclasses that create the concrete object.
 * readEntityData consumes, in stream order, the class version, placement vectors, image size,
 * display flags, clipping switch, brightness, contrast and fade. It then reads the R2010+
 * clip-outside flag and the clipping boundary, and registers resolvers for the image definition
 * and its reactor. A resolver whose handle points to another type logs an error and leaves the
 * reference unset.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcImageBase;
import de.torrino.ac.db.AcImageDef;
import de.torrino.ac.db.AcImageDefReactor;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.trafo.IPoint2D;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Base class for reading Image objects from a DWG file
 *
 * @param <T> the object type
 */
abstract class DwgImageBaseReader<T extends AcImageBase<T>> extends DwgEntityReader<T> {
    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectInfo, @NotNull T image) throws IOException {
        image.setClassVersion(reader.readBitLong());

        // 10
        image.setInsertPoint(reader.readBitPoint3D());

        // 11
        image.setUVector(reader.readBitVector3D());

        // 12
        image.setVVector(reader.readBitVector3D());

        // 13
        image.setImageSize(reader.readRawVector2D());

        // 70
        image.setDisplayProperties(AcImageBase.DisplayPropertyFlags.fromInternal(reader.readBitShort()));

        // 280
        image.setClipping(reader.readBool());

        // 281
        image.setBrightness(reader.readRawChar());

        // 282
        image.setContrast(reader.readRawChar());

        // 283
        image.setFade(reader.readRawChar());

        if (reader.isR2010AndNewer()) {

            // 290
            image.setClipOutside(reader.readBool());
        }

        // 71
        AcImageBase.ClippingBoundaryType clippingBoundaryType = AcImageBase.ClippingBoundaryType.fromInternal(reader.readBitShort());
        image.setClippingBoundaryType(clippingBoundaryType);

        // Only rectangular and polygonal boundaries carry points; any other type reads nothing
        // here, which keeps the stream aligned.
        switch (clippingBoundaryType) {
            default:
                break;

            case Rectangular:
                // 9 and 14
                image.setClippingBoundary(Types.asList(reader.readRawPoint2D(), reader.readRawPoint2D()));
                break;

            case Polygonal: {
                // 91

                int size = reader.readBitLong();
                Collection<IPoint2D> pts = new ArrayList<>();
                for (int i = 0; i < size; ++i) {
                    pts.add(reader.readRawPoint2D());
                }
                image.setClippingBoundary(pts);
            }
        }

        // The object's own handle value, used as the base for decoding the two references.
        long baseHandle = image.getHandle().getValue();

        // 340
        reader.readHandleAndAddResolver(baseHandle, handle -> {
            AcImageDef imgDef = handle.getObjectAs(AcImageDef.class);
            if (imgDef == null) {
                Debug.error("Not an IMAGEDEF: %0!", handle.getObject());
                return;
            }
            image.setImageDef(imgDef);
        });

        // 360
        reader.readHandleAndAddResolver(baseHandle, handle -> {
            AcImageDefReactor imgDefReactor = handle.getObjectAs(AcImageDefReactor.class);
            if (imgDefReactor == null) {
                Debug.error("Not an IMAGEDEF_REACTOR: %0!", handle.getObject());
                return;
            }
            image.setImageDefReactor(imgDefReactor);
        });
    }
}
