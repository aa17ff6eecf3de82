/*
 * Resolves a handle to a linetype record and hands it to the linetype sink. When the handle's
 * object is not a LinetypeTableRecord, warnOnce is called with the LTYPE tag and the sink keeps
 * its current linetype.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.LineTypeSink;
import de.torrino.ac.io.dwg.DwgFormatReader;

final class LinetypeCallback implements ObjectResolver
{
    final DwgFormatReader reader;
    final LineTypeSink linetypeSink;

    LinetypeCallback(final DwgFormatReader reader, final LineTypeSink linetypeSink)
    {
        this.reader = reader;
        this.linetypeSink = linetypeSink;
    }

    @Override
    public void resolve(final Handle handle)
    {
        final LinetypeTableRecord line_type = handle.getObject(LinetypeTableRecord.class);
        if (line_type == null) {
            reader.warnOnce(handle, "LTYPE");
            return;
        }
        linetypeSink.setLineType(line_type);
    }
}
