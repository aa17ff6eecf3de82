/*
 * Registers the DWG symbol table of type 70 through DwgSkippingReader, passing false to its
 * constructor. It supplies only identifying values: a descriptive DXF name, the DWG type and the
 * class name AcDbSymbolTable. It returns null as the model class.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Reader for {@code AcDbSymbolTable} with content {@code AcDbViewportTable}
 *
 * @dwg.objectType 70
 */
class DwgViewportTableControlReader extends DwgSkippingReader {

    /**
     * The DWG object type
     */
    public static final int DWG_OBJECT_TYPE = 70;

    /**
     * Constructor
     */
    DwgViewportTableControlReader() {
        super(false);
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "VIEWPORT Table";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbSymbolTable";
    }

    @Nullable
    @Override
    public Class<?> getDecaffClass() {
        return null;
    }
}
