/*
 * Reads an OLE frame entity whose raw data block RawEntityReader handles, using the instance
 * returned by getOleFrame instead of a new one.
 */
package unnamed;

import de.torrino.ac.database.OleFrame;
import de.torrino.ac.io.dwg.DwgFormatReader;

class OleFrameReader extends RawEntityReader<OleFrame> {

    @Override
    protected OleFrame create(DwgFormatReader reader) {
        return reader.getOleFrame();
    }

    @Override
    public String getDxfName() {
        return "OLEFRAME";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbOleFrame";
    }
}
