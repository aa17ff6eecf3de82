/*
 * Binds the generic surface entity to the shared surface reader, which reads its data. This class
 * only creates an AcSurface in the reader's drawing and supplies its DXF type and class names.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSurface;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

class DwgSurfaceReader extends DwgSurfaceBaseReader<AcSurface> {
    static final String AC_CLASS = "AcDbSurface";

    @Override
    @NotNull
    protected AcSurface create(@NotNull DwgReader dwgReader) {
        return new AcSurface(dwgReader.getDrawing());
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "SURFACE";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
