package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcObjectContextData;
import de.torrino.ac.db.context.ObjectContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Common implementation of an {@link de.torrino.ac.db.AcObjectContextData ObjectContextData} reader.
 */
abstract class DwgObjectContextDataReader<T extends AcObjectContextData<T, C>, C extends ObjectContextData<C>> extends DwgObjectReader<T> {
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull T acObject) throws IOException {
        // Reads the context data embedded in the object, with the object itself passed as owner.
        readContextData(reader, objectReadInfo, acObject, acObject.getContextData());
    }

    /**
     * Reads an {@link ObjectContextData}.
     *
     * Read data:
     * <ul>
     *     <li><b>short</b> contextVersion</li>
     *     <li><b>bit</b> contextDefaultFlag</li>
     * </ul>
     *
     * @param reader            The current reader.
     * @param objectReadInfo    The read info for the object.
     * @param objectContextData The data object which embeds the context data.
     * @param contextData       The context data to be read.
     * @throws IOException If there is an I/O problem reading.
     */
    protected void readContextData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcHandledObject<?> objectContextData, @NotNull C contextData) throws IOException {
        // The version short comes before the default flag bit in the stream.
        contextData.setContextVersion(reader.readBitShort());
        contextData.setDefaultFlag(reader.readBool());
    }
}
