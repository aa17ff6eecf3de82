/*
 * Reads the AcDb:AcDsPrototype_1b section on flush. Its data is loaded into a bit reader, which is
 * pushed onto the format reader while the prototype is parsed. When the section is absent,
 * getDatabaseInfo is called instead.
 */
package de.torrino.ac.io.dwg;

import java.io.IOException;

public class PrototypeDocumentReader extends BaseDocumentReader {
    PrototypeDocumentReader(DwgFormatReader reader) throws IOException {
        super(reader);
    }

    @Override
    public void flush() throws IOException {
        final SectionDescriptor w = sections.get("AcDb:AcDsPrototype_1b");
        readPrototypeSection(w);
    }

    private void readPrototypeSection(SectionDescriptor w) throws IOException {
        if (w == null) {
            reader.getDatabaseInfo();
            return;
        }
        final DwgBitReader b = openBytes(new SectionDataLoader(this, w, reader).data);
        reader.pushStream(b);
        try {
            reader.readPrototype();
        } finally {
            // Popping in finally keeps the reader's stream stack balanced even when parsing
            // throws.
            reader.popStream();
        }

    }
}
