/*
 * Reuses the 2004 reading logic and changes only how a section's bytes are wrapped. Each section
 * gets a 2010 bit stream reader that starts at position 0, with the shared reader's text mapper
 * passed on to it.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.io.dwg.base.PositionableInputStream;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * DWG Reader of 2010 files.
 */
class DwgReader2010 extends DwgReader2004 {

    DwgReader2010(@NotNull DwgReader dwgReader) throws IOException {
        super(dwgReader);
    }

    @Override
    @NotNull
    protected DwgBitStreamReader2010 createSectionReader(@NotNull PositionableInputStream data) throws IOException {
        final DwgBitStreamReader2010 dwgBitStreamReader2010 = new DwgBitStreamReader2010(data, 0);
        dwgBitStreamReader2010.setTextMapper(dwgReader.getTextMapper());
        return dwgBitStreamReader2010;
    }

}
