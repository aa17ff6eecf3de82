/*
 * Registers the DWG symbol table record of type 71 through DwgSkippingReader, passing false to its
 * constructor. It supplies only identifying values: a descriptive DXF name, the DWG type and the
 * class name AcDbSymbolTableRecord. It returns null as the model class.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Reader for {@code AcDbSymbolTableRecord} with content {@code AcDbViewportTableRecord}.
 *
 * @dwg.objectType 71
 */
class DwgViewportEntryReader extends DwgSkippingReader {

    /**
     * The DWG object type
     */
    public static final int DWG_OBJECT_TYPE = 71;

    /**
     * Constructor
     */
    DwgViewportEntryReader() {
        super(false);
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "VIEWPORT Table Entry";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbSymbolTableRecord";
    }

    @Nullable
    @Override
    public Class<?> getDecaffClass() {
        return null;
    }
}
