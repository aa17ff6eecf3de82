/*
 * Resolves a handle to a DimStyle and sets it on the tolerance entity. If the object is not a
 * DimStyle, warnOnce is called with the DIMSTYLE tag and the entity is left unchanged.
 */
package unnamed;

import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.ToleranceEntity;
import de.torrino.ac.io.dwg.DwgFormatReader;

class ToleranceStyleCallback implements ObjectResolver {

    final ToleranceReader owner;
    final DwgFormatReader reader;
    final ToleranceEntity tolerance;

    ToleranceStyleCallback(ToleranceReader owner, DwgFormatReader reader, ToleranceEntity tolerance) {
        this.owner = owner;
        this.reader = reader;
        this.tolerance = tolerance;
    }

    @Override
    public void resolve(final Handle handle) {
        final DimStyle style = handle.getObject(DimStyle.class);
        if (style == null) {
            reader.warnOnce(handle, "DIMSTYLE");
            return;
        }

        tolerance.setDimStyle(style);
    }
}
