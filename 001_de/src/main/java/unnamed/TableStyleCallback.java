/*
 * Resolves a handle to a text style and sets it on a table cell style. If the object is not a
 * TextStyle, warnOnce is called with the STYLE tag and the cell style keeps its current text
 * style.
 */
package unnamed;

import de.torrino.ac.database.TableCellStyle;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.io.dwg.DwgFormatReader;

final class TableStyleCallback implements ObjectResolver {
    final DwgFormatReader reader;
    final TableCellStyle tableStyle;

    TableStyleCallback(final DwgFormatReader reader, final TableCellStyle tableStyle) {
        this.reader = reader;
        this.tableStyle = tableStyle;
    }

    @Override
    public void resolve(final Handle handle) {
        final TextStyle text_style = handle.getObject(TextStyle.class);
        if (text_style == null) {
            reader.warnOnce(handle, "STYLE");
        } else {
            tableStyle.setTextStyle(text_style);
        }
    }
}
