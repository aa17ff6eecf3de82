package unnamed;

import de.torrino.ac.database.ImageDefReactor;
import de.torrino.ac.io.dwg.DwgReader2;

class ImageDefReactorReader extends AbstractEntryCodec<ImageDefReactor> {
    @Override
    protected ImageDefReactor create(DwgReader2 input) {
        return new ImageDefReactor(input.getDocument());
    }

    @Override
    protected void readFields(DwgReader2 input,
                              ImageDefReactor imageDef) {
        // The body of this object is a single class version int.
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
