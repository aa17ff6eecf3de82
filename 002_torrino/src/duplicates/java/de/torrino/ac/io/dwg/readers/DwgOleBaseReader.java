package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcOleBase;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for an OLE object for {@link DwgOleFrameReader} or {@link DwgOle2FrameReader}.
 *
 * @param <T> One of {@link de.torrino.ac.db.AcOleFrame} or {@link de.torrino.ac.db.AcOle2Frame}.
 */
abstract class DwgOleBaseReader<T extends AcOleBase<T>> extends DwgEntityReader<T> {
    @Override
    public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull T oleBase) throws IOException {
        // The first short is kept and passed on with the raw data; the OLE version is read and
        // discarded.
        short unknown = reader.readBitShort(); // 70 ... not in API
        reader.readBitShort(); // ole version...

        if (objectReadInfo.getEndDataPosition().getBitPosition() - reader.getPosition().getBitPosition() < 10) {
            // There are DWG files without any further data here.
            return;
        }

        int lengthOfOleInfo = reader.readBitLong();
        // The length is in bytes. It is accepted only if positive and within the remaining bits /
        // 8; for example, 800 bits left allow up to 100 bytes. Otherwise no OLE data is set.
        if (lengthOfOleInfo > 0 && lengthOfOleInfo <= (objectReadInfo.getEndDataPosition().getBitPosition() - reader.getPosition().getBitPosition()) / 8) {
            byte[] rawData = new byte[lengthOfOleInfo];
            reader.readBytes(rawData);
            reader.setOleData(oleBase, unknown, rawData);
        }
    }
}
