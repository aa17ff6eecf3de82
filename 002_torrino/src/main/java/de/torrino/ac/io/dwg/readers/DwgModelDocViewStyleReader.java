/*
 * Reads the fields shared by model documentation view style objects: a version short, name and
 * standard flag, plus a description and an extra bit long for ACAD 2018 and newer. Subclasses
 * supply create and the type identifiers.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcModelDocViewStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for {@link de.torrino.ac.db.AcModelDocViewStyle model document and view style objects}.
 */
abstract class DwgModelDocViewStyleReader<T extends AcModelDocViewStyle<T>> extends DwgObjectReader<T> {
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull T acObject) throws IOException {
        acObject.setModelDocVersion(reader.readBitShort());
        acObject.setName(reader.readVariableText());
        acObject.setStandard(reader.readBool());
        // Files older than ACAD 2018 do not store these two values, so they are left unset.
        if (reader.getAcadVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2018)) {
            acObject.setDescription(reader.readVariableText());
            acObject.setUnknownInt(reader.readBitLong());
        }
    }
}
