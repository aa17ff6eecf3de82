/*
 * Adds data storage reading to the 2010 reader. It looks up the section named
 * AcDb:AcDsPrototype_1b in the inherited section description map. If that section is absent, it
 * asks the shared reader to create the data section; otherwise it decodes the section and has the
 * shared reader parse it.
 */
package de.torrino.ac.io.dwg;

import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for 2013 files.
 */
public class DwgReader2013 extends DwgReader2010 {

    DwgReader2013(@NotNull DwgReader reader) throws IOException {
        super(reader);
    }

    @Override
    public void readDataStorage() throws IOException {
        readDatStorage(sectionDescriptionMap.get("AcDb:AcDsPrototype_1b"));
    }

    private void readDatStorage(SectionDescription description) throws IOException {
        if (description == null) {
            dwgReader.createAcDsDataSection();
        } else {
            final DwgBitStreamReader sectionReader = createSectionReader(new DataSection(description, dwgReader).data);
            // The push and pop pair sits in try/finally so the shared reader gets its previous
            // stream back even when parsing throws.
            dwgReader.pushStream(sectionReader);
            try {
                dwgReader.readDataStorage();
            } finally {
                dwgReader.popStream();
            }
        }
    }


}
