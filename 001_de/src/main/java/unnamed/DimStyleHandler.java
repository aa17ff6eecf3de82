/*
 * Resolver that sets a dimension's style once the referenced handle resolves. If the handle holds
 * no DIMSTYLE object, the reader's warnOnce is called with the handle and the style stays as it
 * was.
 */
package unnamed;

import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.Dimension;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgFormatReader;

class DimStyleHandler implements ObjectResolver {

    final DwgFormatReader reader;
    final Dimension dimension;
    final DimensionCodec codec;

    DimStyleHandler(DimensionCodec codec, DwgFormatReader reader, Dimension dimension) {
        this.codec = codec;
        this.reader = reader;
        this.dimension = dimension;
    }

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
