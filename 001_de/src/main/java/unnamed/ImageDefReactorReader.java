/*
 * Reads an IMAGEDEF_REACTOR object, whose only field is a signed int version, into a new
 * ImageDefReactor of the reader's document.
 */
package unnamed;

import de.torrino.ac.database.ImageDefReactor;
import de.torrino.ac.io.dwg.DwgFormatReader;

class ImageDefReactorReader extends AbstractEntryCodec<ImageDefReactor> {
    @Override
    protected ImageDefReactor create(DwgFormatReader input) {
        return new ImageDefReactor(input.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader input,
                              ImageDefReactor imageDef) {
        imageDef.setVersion( input.readSignedInt() );
    }

    @Override
    public String getDxfName() {
        return "IMAGEDEF_REACTOR";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbRasterImageDefReactor";
    }

}
