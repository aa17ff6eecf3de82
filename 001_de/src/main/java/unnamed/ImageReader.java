/*
 * Reads an IMAGE entity into a new RasterImage; every stream field is read by the inherited
 * AbstractImageReader code.
 */
package unnamed;

import de.torrino.ac.database.RasterImage;
import de.torrino.ac.io.dwg.DwgFormatReader;

class ImageReader extends AbstractImageReader<RasterImage> {
    @Override
    protected RasterImage create(DwgFormatReader input) {
        return new RasterImage(input.getDocument());
    }

    @Override
    public String getDxfName() {
        return "IMAGE";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbRasterImage";
    }

}
