/*
 * Reader for raster image entities. It only supplies a new AcImage bound to the drawing and the
 * type names; the inherited DwgImageBaseReader logic reads every entity field.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcImage;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

/**
 * Deserialization for {@link AcImage AcImages}.
 */
class DwgImageReader extends DwgImageBaseReader<AcImage> {
    static final String AC_CLASS = "AcDbRasterImage";

    @Override
    protected @NotNull AcImage create(@NotNull DwgReader reader) {
        return new AcImage(reader.getDrawing());
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "IMAGE";
    }

    @Override
    public @NotNull String getAcClass() {
        return AC_CLASS;
    }
}
