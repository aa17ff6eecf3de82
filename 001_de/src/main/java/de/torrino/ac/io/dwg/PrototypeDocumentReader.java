package de.torrino.ac.io.dwg;

import java.io.IOException;

public class PrototypeDocumentReader extends BaseDocumentReader {
    PrototypeDocumentReader(DwgReader2 reader) throws IOException {
        super(reader);
    }

    @Override
    public void readPrototype() throws IOException {
        final SectionDescriptor w = sections.get("AcDb:AcDsPrototype_1b");
        readPrototypeSection(w);
    }

    private void readPrototypeSection(SectionDescriptor w) throws IOException {
        if (w == null) {
            reader.getCodePageTable();
            return;
        }
        final DwgBitReader b = createBitReader(new SectionDataLoader(this, w, reader).source);
        reader.pushStream(b);
        try {
            reader.readPrototype();
        } finally {
            reader.popStream();
        }

    }
}
