/*
 * Reads a field object in a fixed stream order. First come the evaluator id and field code texts,
 * the child field handles and other object handles, then a format string only for files older than
 * R2007. After that come four flag sets, the error code and message, the base value, the value
 * text, one ignored long and finally a key/value map. Handle-based parts are filled in by resolver
 * callbacks, and values are read through DwgAcadTableReader.readValue with the field's own handle
 * as pivot.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcField;
import de.torrino.ac.db.DataValue;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * Specialized reader for field objects
 */
class DwgFieldReader extends DwgObjectReader<AcField> {
    static final String AC_CLASS = "AcDbField";

    @Override
    @NotNull
    protected AcField create(@NotNull DwgReader dwgReader) {
        return new AcField(dwgReader.getDrawing());
    }

    @Override
    protected void readInternalData(
        @NotNull DwgReader dwgReader,
        @NotNull AcField object
    ) throws IOException {
        // The pivot handle is passed both to the handle reads and to the readValue calls below.
        final long pivotHandle = object.getHandle().getValue();

        object.setEvaluatorId(dwgReader.readVariableText());
        object.setFieldCode(dwgReader.readVariableText());

        // Child fields
        final int numberOfChildFields = dwgReader.readBitLong();
        for (int i = 0; i < numberOfChildFields; ++ i) {
            // Each child field handle registers its own resolver, which appends to the child field
            // list when it runs.
            dwgReader.readHandleAndAddResolver(pivotHandle, handle -> {
                final AcField field = handle.getObjectAs(AcField.class);
                if (field == null) {
                    Debug.warn("Not a FIELD: %0", handle.getObject());
                }
                object.getChildFields().add(field);
            });
        }

        // Field objects
        final int numberOfFieldObjects = dwgReader.readBitLong();
        for (int i = 0; i < numberOfFieldObjects; ++ i) {
            // Field object handles are kept as plain handles with no type check, unlike the child
            // fields above.
            dwgReader.readHandleAndAddResolver(pivotHandle,
                handle -> object.getFieldObjects().add(handle)
            );
        }

        // Format string (as text)
        if (!dwgReader.isR2007AndNewer()) {
            // From R2007 on the stream has no format string here, so reading one would shift every
            // later value.
            object.setFormatString(dwgReader.readVariableText());
        }

        // Evaluation flags
        object.setEvaluationFlags(AcField.EvaluationFlags.fromInternal(dwgReader.readBitLong()));

        // Filing option flags
        object.setFilingOptionFlags(AcField.FilingOptionFlags.fromInternal(dwgReader.readBitLong()));

        // Field state flags
        object.setFieldStateFlags(AcField.FieldStateFlags.fromInternal(dwgReader.readBitLong()));

        // Evaluation status flags
        object.setEvaluationStatusFlags(AcField.EvaluationStatusFlags.fromInternal(dwgReader.readBitLong()));

        // Evaluation error code
        object.setEvaluationErrorCode(dwgReader.readBitLong());

        // Evaluation error message
        object.setEvaluationErrorMessage(dwgReader.readVariableText());

        // Base object value
        object.setValue(DwgAcadTableReader.readValue(pivotHandle, dwgReader));

        // Final value (as text)
        object.setValueString(dwgReader.readVariableText());

        // Unused value
        dwgReader.readBitLong();

        // Value map
        final int valueMapSize = dwgReader.readBitLong();
        // The map comes after one long that is read and discarded. Each entry is a text key
        // followed by a value, and a count of zero or less reads no entries.
        for (int i = 0; i < valueMapSize; ++ i) {
            final String key = dwgReader.readVariableText();
            final DataValue value = DwgAcadTableReader.readValue(pivotHandle, dwgReader);

            object.getValueMap().put(key, value);
        }
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "FIELD";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
