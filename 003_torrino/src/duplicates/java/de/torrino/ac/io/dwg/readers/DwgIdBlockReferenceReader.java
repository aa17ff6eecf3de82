/*
 * Reads an id block reference entity. The insert base reader reads the common block insert data,
 * then one more handle is read and, once resolved, stored as the entity's viewport, with the
 * entity's own handle as pivot.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcIdBlockReference;
import de.torrino.ac.db.AcViewport;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Specialized reader for id block reference entities
 */
class DwgIdBlockReferenceReader extends DwgInsertBaseReader<AcIdBlockReference> {
    static final String AC_CLASS = "AcIdBlockReference";

    @Override
    @NotNull
    protected AcIdBlockReference create(@NotNull DwgReader dwgReader) {
        return new AcIdBlockReference(dwgReader.getDrawing());
    }

    @Override
    protected void readInternalData(
        @NotNull DwgReader dwgReader,
        @NotNull ObjectInfo objectInfo,
        @NotNull AcIdBlockReference object
    ) throws IOException {
        // The base data precedes the viewport handle in the stream, so this call must come first.
        super.readInternalData(dwgReader, objectInfo, object);

        // Viewport object
        dwgReader.readHandleAndAddResolver(object.getHandle().getValue(), handle -> {
            final AcViewport viewport = handle.getObjectAs(AcViewport.class);
            // A handle that is not an AcViewport produces a warning and leaves the viewport unset.
            if (viewport == null) {
                dwgReader.showHandleReferenceWarning(handle, "VIEWPORT");
                return;
            }
            object.setViewport(viewport);
        });
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "ACIDBLOCKREFERENCE";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
