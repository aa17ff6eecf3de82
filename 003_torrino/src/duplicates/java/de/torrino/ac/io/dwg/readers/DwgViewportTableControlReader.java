package de.torrino.ac.io.dwg.readers;

import de.torrino.annotation.NotNull;

/**
 * DWG reader for the viewport table control object, which is skipped.
 */
/* package */class DwgViewportTableControlReader extends DwgSkippingReader {

    public static final int DWG_OBJECT_TYPE = 70;

    /**
     * Creates a new instance.
     */
    /* package */ DwgViewportTableControlReader() {
        super(false);
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "VIEWPORT Table";
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbSymbolTable";
    }
}
