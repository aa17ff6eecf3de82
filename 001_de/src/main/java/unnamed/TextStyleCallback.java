/*
 * Resolves a handle to a text style and passes it to a TextStyleSink. If the object is not a
 * TextStyle, warnOnce is called with the STYLE tag and the sink is not touched.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.TextStyleSink;
import de.torrino.ac.io.dwg.DwgFormatReader;

final class TextStyleCallback implements ObjectResolver
{
    final DwgFormatReader reader;
    final TextStyleSink textStyleSink;

    TextStyleCallback(final DwgFormatReader reader, final TextStyleSink textStyleSink)
    {
        this.reader = reader;
        this.textStyleSink = textStyleSink;
    }

    @Override
    public void resolve(final Handle handle)
    {
        final TextStyle text_style = handle.getObject(TextStyle.class);
        if (text_style == null) {
            reader.warnOnce(handle, "STYLE");
            return;
        }
        textStyleSink.setStyle(text_style);
    }
}
