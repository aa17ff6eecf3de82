package unnamed;

import de.torrino.ac.database.PlaceHolder;
import de.torrino.ac.io.dwg.DwgReader2;

/**
 * Placeholder objects carry no body fields, so this reader only supplies creation and names.
 */
class PlaceHolderReader extends AbstractEntryCodec<PlaceHolder> {

    @Override
    protected PlaceHolder create(DwgReader2 reader) {
        return new PlaceHolder(reader.getDocument());
    }

    @Override
    protected void readFields(DwgReader2 reader, PlaceHolder placeHolder) {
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
