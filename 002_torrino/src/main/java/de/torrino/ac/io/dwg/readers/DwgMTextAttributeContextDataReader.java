/*
 * Reads the attribute variant of MText annotation-scale context data from DWG. The inherited
 * reader calls readEntityRelatedData, which first reads the common text context fields through
 * DwgTextContextDataReader. When a flag is set, it then reads a complete embedded MText context
 * record, parsed by the shared DwgMTextContextDataReader instance. That record's context data is
 * attached to this object's context data.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcMTextAttributeContextData;
import de.torrino.ac.db.AcMTextContextData;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.MTextAttributeContextData;
import de.torrino.ac.io.dwg.DwgHandle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Reader for {@link AcMTextAttributeContextData}s.
 */
class DwgMTextAttributeContextDataReader extends DwgAnnotationScaleContextDataReader<AcMTextAttributeContextData,MTextAttributeContextData>
{
    @Override
    protected void readEntityRelatedData(@NotNull final DwgReader reader,
                                         @NotNull final ObjectReadInfo info,
                                         @NotNull final AcHandledObject<?> object,
                                         @NotNull final MTextAttributeContextData contextData) throws IOException
    {
        DwgTextContextDataReader.readContextData(reader, contextData);

        // The embedded record is read in the same order as a standalone object: its own handle,
        // then the common object handles, then its data.
        if (reader.readBool())
        {
            final AcMTextContextData mTextContextData = new AcMTextContextData(reader.getDrawing());
            // The embedded handle is read against the outer object's handle value; the assert
            // expects 0 and is only checked when assertions are enabled.
            final DwgHandle embeddedHandle = reader.readHandle(object.getHandle().getValue());
            assert embeddedHandle.getValue() == 0L;
            ReadHelper.readCommonObjectHandles(reader, new ObjectWrapperAccessor(reader, mTextContextData));
            DwgMTextContextDataReader.READER_INSTANCE.readObjectData(reader, info, mTextContextData);
            // The cast throws ClassCastException if the embedded reader produced context data of
            // another type.
            contextData.setEmbeddedContextData(((AnnotationScaleContextData)mTextContextData.getContextData()));
        }
    }

    @Override
    public @NotNull String getDxfObjectType()
    {
        return "ACDB_MTEXTATTRIBUTEOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDbMTextAttributeObjectContextData";
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        return null;
    }

    @Override
    protected @NotNull AcMTextAttributeContextData create(@NotNull final DwgReader reader)
    {
        return new AcMTextAttributeContextData(reader.getDrawing());
    }

    @Override
    public @NotNull Class<AcMTextAttributeContextData> getDecaffClass()
    {
        return AcMTextAttributeContextData.class;
    }
}
