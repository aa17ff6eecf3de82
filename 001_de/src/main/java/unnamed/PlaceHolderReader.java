/*
 * Reads a placeholder object, which has no fields of its own. Only a new instance on the reader's
 * document is created, and the rest is left to AbstractEntryCodec.
 */
package unnamed;

import de.torrino.ac.database.PlaceHolder;
import de.torrino.ac.io.dwg.DwgFormatReader;

class PlaceHolderReader extends AbstractEntryCodec<PlaceHolder> {

    @Override
    protected PlaceHolder create(DwgFormatReader reader) {
        return new PlaceHolder(reader.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader reader, PlaceHolder placeHolder) {
        // nothing to read
    }

    @Override
    public String getDxfName() {
        return "ACDBPLACEHOLDER";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbPlaceHolder";
    }
}
