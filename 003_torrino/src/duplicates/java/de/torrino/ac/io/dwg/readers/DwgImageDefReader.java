/*
 * Reads raster image definitions from a DWG stream. The object comes from the reader's
 * createImageDef factory rather than a constructor. readInternalData then fills it in a fixed
 * stream order: class version, pixel size, file name, loaded flag, resolution unit and default
 * pixel size. Each read advances the stream, so reordering these calls would shift every later
 * value.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcImageDef;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Deserialization for {@link AcImageDef AcImageDefs}.
 */
class DwgImageDefReader extends DwgObjectReader<AcImageDef> {
    static final String AC_CLASS = "AcDbRasterImageDef";

    @Override
    protected @NotNull AcImageDef create(@NotNull DwgReader reader) {
        return reader.createImageDef();
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull AcImageDef imageDef) throws IOException {
        // 90
        imageDef.setClassVersion(reader.readBitLong());

        // 10
        imageDef.setImageSizePixel(reader.readRawVector2D());

        // 1
        imageDef.setFileName(reader.readVariableText());

        // 280
        imageDef.setImageIsLoaded(reader.readBool());

        // 281
        imageDef.setResolutionUnit(AcImageDef.ResolutionUnit.fromInternal(reader.readRawChar()));

        // 11
        imageDef.setDefaultPixelSize(reader.readRawVector2D());
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "IMAGEDEF";
    }

    @Override
    public @NotNull String getAcClass() {
        return AC_CLASS;
    }
}
