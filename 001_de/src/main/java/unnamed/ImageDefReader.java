/*
 * Reads an IMAGEDEF object in stream order: class version, image size, file name, loaded flag,
 * resolution unit from a one-byte code, and default pixel size.
 */
package unnamed;

import de.torrino.ac.database.RasterImageDef;
import de.torrino.ac.database.ResolutionUnit;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

class ImageDefReader extends AbstractEntryCodec<RasterImageDef> {
    @Override
    protected RasterImageDef create(DwgFormatReader input) {
        return new RasterImageDef(input.getDocument());
    }

    @Override
    protected void readFields(DwgFormatReader input,
                              RasterImageDef imageDef) throws IOException {
        imageDef.setClassVersion( input.readSignedInt() );
        // The image size and the default pixel size both use the same alternate 2D vector
        // encoding.
        imageDef.setImageSize( input.readVector2dAlt() );
        imageDef.setFileName( input.readStringValue() );
        imageDef.setImageIsLoaded( input.readBit() );
        imageDef.setResolutionUnit( ResolutionUnit.fromCode(input.readChar()) );
        imageDef.setDefaultPixelSize( input.readVector2dAlt() );
    }

    @Override
    public String getDxfName() {
        return "IMAGEDEF";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbRasterImageDef";
    }

}
