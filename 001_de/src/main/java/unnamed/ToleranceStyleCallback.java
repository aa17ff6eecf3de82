package unnamed;

import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Tolerance;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Sets a tolerance's dimension style when the handle resolves to a DimStyle, or asks the reader to
 * resolve it as DIMSTYLE.
 */
class ToleranceStyleCallback implements HandleCallback {

    final ToleranceReader owner;
    final DwgReader reader;
    final Tolerance tolerance;

    ToleranceStyleCallback(ToleranceReader owner, DwgReader reader, Tolerance tolerance) {
        this.owner = owner;
        this.reader = reader;
        this.tolerance = tolerance;
    }

    @Override
    public void accept(final Handle handle) {
        final DimStyle style = handle.getObject(DimStyle.class);
        if (style == null) {
            reader.resolveAs(handle, "DIMSTYLE");
            return;
        }

        tolerance.setStyle(style);
    }
}
