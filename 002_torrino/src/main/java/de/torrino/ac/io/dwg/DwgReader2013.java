package de.torrino.ac.io.dwg;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * A 2013-specific reader.
 */
public class DwgReader2013 extends DwgReader2010 {
    /**
     * Constructor.
     *
     * @param dwgReader the reader to use, see {@link #dwgReader}
     * @throws IOException in case of I/O problems
     */
    DwgReader2013(@NotNull DwgReader dwgReader) throws IOException {
        super(dwgReader);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readDataStorage() throws IOException {
        // If the map has no entry for this name, the result is null and an empty AcDs section is
        // created.
        readDataStorage(sectionDescriptionMap.get("AcDb:AcDsPrototype_1b"));
    }

    private void readDataStorage(@Nullable final DwgReader2004.SectionDescription acDsSection) throws IOException {
        if (acDsSection == null) {
            // no AcDs section in the file
            dwgReader.createAcDsDataSection();
            return;
        }

        final DwgBitStreamReader sectionReader = createSectionReader(new DwgReader2004.DataSection(acDsSection, dwgReader).data);
        dwgReader.pushStream(sectionReader);
        // The section reader is popped in finally so the outer stream is restored even when
        // reading fails.
        try {
            dwgReader.readDataStorage();
        } finally {
            dwgReader.popStream();
        }
    }
}
