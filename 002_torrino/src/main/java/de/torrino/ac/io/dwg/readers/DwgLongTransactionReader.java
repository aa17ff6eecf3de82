/*
 * Registers long transaction objects by type number, DXF name and class name so that they are read
 * past and skipped, and no database object is built for them.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Reader for AcDbLongTransaction objects, which are skipped.
 */
class DwgLongTransactionReader extends DwgSkippingReader {
    public static final int DWG_OBJECT_TYPE = 0x4c;

    DwgLongTransactionReader() {
        super(false);
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "LONG_TRANSACTION";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbLongTransaction";
    }

    @Nullable
    @Override
    public Class<?> getDecaffClass() {
        // Null because skipped objects produce no database object.
        return null;
    }
}
