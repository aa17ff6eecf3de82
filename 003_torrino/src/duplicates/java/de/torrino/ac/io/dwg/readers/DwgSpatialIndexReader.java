/*
 * Maps the spatial index object to DwgSkippingReader, constructed with false, and supplies its DXF
 * type and class names.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.annotation.NotNull;

class DwgSpatialIndexReader extends DwgSkippingReader {
    static final String AC_CLASS = "AcDbSpatialIndex";

    protected DwgSpatialIndexReader() {
        super(false);
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "SPATIAL_INDEX";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
