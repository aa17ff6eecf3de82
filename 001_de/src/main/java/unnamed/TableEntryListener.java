/*
 * Callback that sets the text style of one pattern element in a linetype record once a handle is
 * resolved. The element is chosen by the index given at construction. A handle that yields no
 * TextStyle is reported once through the format reader.
 */
package unnamed;

import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.io.dwg.DwgFormatReader;

class TableEntryListener implements ObjectResolver {
    final DwgFormatReader reader;
    final LinetypeTableRecord table;
    final int index;
    final LinetypeRecordReader owner;

    TableEntryListener(LinetypeRecordReader owner, DwgFormatReader reader, LinetypeTableRecord table, int index) {
        this.owner = owner;
        this.reader = reader;
        this.table = table;
        this.index = index;
    }

    @Override
    public void resolve(Handle handle) {
        final TextStyle style = handle.getObject(TextStyle.class);
        // When the handle yields no TextStyle, warnOnce reports it with the STYLE label, and the
        // pattern element keeps its current style.
        if (style == null) {
            reader.warnOnce(handle, "STYLE");
            return;
        }
        // The index is applied to getPatternElements at the time resolve runs, not at the time the
        // listener was created.
        table.getPatternElements().get(index).setTextStyle(style);
    }
}
