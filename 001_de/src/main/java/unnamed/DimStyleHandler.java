package unnamed;

import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.Dimension2;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgReader2;

class DimStyleHandler implements ObjectResolver {

    final DwgReader2 reader;
    final Dimension2 dimension;
    final DimensionCodec codec;

    DimStyleHandler(DimensionCodec codec, DwgReader2 reader, Dimension2 dimension) {
        this.codec = codec;
        this.reader = reader;
        this.dimension = dimension;
    }

    /**
     * Sets the style only if the handle is a dimension style; otherwise warns once for that handle
     * and leaves the style unset.
     */
    @Override
    public void resolve(Handle h) {
        final DimStyle dimStyle = h.getObject(DimStyle.class);
        if (dimStyle == null) {
            reader.warnOnce(h, "DIMSTYLE");
            return;
        }

        dimension.setStyle(dimStyle);
    }

}
