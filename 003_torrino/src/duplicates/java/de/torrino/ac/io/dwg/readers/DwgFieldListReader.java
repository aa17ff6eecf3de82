/*
 * Reads a field list object. create builds an empty list bound to the drawing. readInternalData
 * then reads a count, skips one flag and registers one resolver per handle, and each resolver adds
 * the referenced field to the list's references.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcField;
import de.torrino.ac.db.AcFieldList;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Specialized reader for field list objects
 */
public class DwgFieldListReader extends DwgObjectReader<AcFieldList> {
    static final String AC_CLASS = "AcDbFieldList";

    @Override
    @NotNull
    protected AcFieldList create(@NotNull DwgReader dwgReader) {
        return new AcFieldList(dwgReader.getDrawing());
    }

    @Override
    protected void readInternalData(
        @NotNull DwgReader dwgReader,
        @NotNull AcFieldList object
    ) throws IOException {
        // The list's own handle value is the pivot passed with every handle read below.
        final long pivotHandle = object.getHandle().getValue();
        final int count = dwgReader.readBitLong();
        // The flag value is discarded; reading it only moves the stream to the first handle.
        dwgReader.readBool();

        for (int i = 0; i < count; ++ i) {
            dwgReader.readHandleAndAddResolver(pivotHandle, handle -> {
                final AcField field = handle.getObjectAs(AcField.class);
                // Handles that do not resolve to an AcField are reported with a warning and left
                // out of the references.
                if (field == null) {
                    dwgReader.showHandleReferenceWarning(handle, "FIELD");
                    return;
                }
                object.getReferences().addObject(field);
            });
        }
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "FIELDLIST";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
