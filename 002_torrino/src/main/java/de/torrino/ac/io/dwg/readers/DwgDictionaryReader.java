/*
 * Reads a dictionary: an entry count, version-dependent header fields, then one name and one
 * handle per entry. Each entry is added to the dictionary inside a handle callback, pairing the
 * name read just before it with the object its handle resolves to. The dictionary's own handle is
 * the base for the relative handle reads.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcDictionary;
import de.torrino.ac.db.DuplicateRecordCloning;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Class for reading dictionary objects.
 */
class DwgDictionaryReader extends DwgObjectReader<AcDictionary> {

    public static final int DWG_OBJECT_TYPE = 0x2a;

    @Override
    protected @NotNull AcDictionary create(@NotNull DwgReader reader) {
        return new AcDictionary(reader.getDrawing());
    }

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo,
                                  @NotNull AcDictionary acDictionary) throws IOException {
        int numItems = reader.readBitLong();
        // Files from R14 beta through R14 carry one extra raw char here, which is read and
        // discarded to keep the stream aligned.
        if (reader.getAcadVersion().isInInterval(AcVersion.VERSION_ACAD_R14_BETA, AcVersion.VERSION_ACAD_R14)) {
            reader.readRawChar();
        }
        // From R2000 on, the duplicate-record cloning type follows, keeping the current type if
        // the code is unmapped, and then a hard-owner flag where any nonzero char means true.
        if (reader.isR2000AndNewer()) {
            acDictionary.setDuplicateRecordCloningType(DuplicateRecordCloning.fromInternal(reader.readBitShort(),
                    acDictionary.getDuplicateRecordCloningType()));
            acDictionary.setHardOwner(reader.readRawChar() != 0);
        }

        long handleRef = acDictionary.getHandle().getValue(); // base handle for relative reference
        // Each name is read before its handle and captured by its own callback, so entry i always
        // pairs name i with handle i, whenever the callback runs.
        for (int i = 0; i < numItems; ++i) {
            String name = reader.readVariableText();
            reader.readHandleAndAddResolver(handleRef, handle -> {
                acDictionary.addEntry(name, handle.getObject());
            });
        }
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "DICTIONARY";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbDictionary";
    }

    @Override
    public @NotNull Class<?> getDecaffClass() {
        return AcDictionary.class;
    }
}
