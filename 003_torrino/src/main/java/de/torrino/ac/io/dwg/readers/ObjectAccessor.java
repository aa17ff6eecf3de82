/*
 * Common operations a DWG object reader applies to the object being read: its handle value, its
 * owner, soft handles for the owner dictionary, its extension dictionary and its extended entity
 * data.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcDictionary;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

interface ObjectAccessor {
    void setHandleValue(long handleValue);

    long getHandleValue();

    void acceptOwner(@NotNull AcHandle owner);

    @Nullable
    AcHandle getOwner(@NotNull Drawing drawing);

    void addSoftHandleToOwnerDict(@NotNull AcHandle softHandle);

    void setExtensionDictionary(@NotNull AcDictionary value);

    void setExtendedEntityData(@NotNull final RootExtendedDataEntry eed);
}
