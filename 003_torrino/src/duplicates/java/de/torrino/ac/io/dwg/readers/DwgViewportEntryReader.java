package de.torrino.ac.io.dwg.readers;

import de.torrino.annotation.NotNull;

/**
 * DWG reader for viewport table entries, which are skipped.
 */
/* package */class DwgViewportEntryReader extends DwgSkippingReader {

    /**
     * Object type number of viewport table entries; their data is skipped, not modelled.
     */
    public static final int DWG_OBJECT_TYPE = 71;

    /**
     * Creates a new instance.
     */
    /* package */ DwgViewportEntryReader() {
        // Constructor flag passed to DwgSkippingReader; its meaning is defined there.
        super(false);
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "VIEWPORT Table Entry";
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbSymbolTable";
    }
}
