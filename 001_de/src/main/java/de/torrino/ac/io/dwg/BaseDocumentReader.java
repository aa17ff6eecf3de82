/*
 * Opens each section as a latest-format bit reader starting at offset zero, with font metadata
 * taken from the format reader's charset.
 */
package de.torrino.ac.io.dwg;

import java.io.IOException;

class BaseDocumentReader extends DwgFileReader {
    BaseDocumentReader(DwgFormatReader reader) throws IOException {
        super(reader);
    }

    @Override
    protected DwgBitReaderLatest open(ByteSource source) throws IOException {
        final DwgBitReaderLatest it = new DwgBitReaderLatest(source, 0);
        it.setFontMetadata(reader.readCharset());
        return it;
    }
}
