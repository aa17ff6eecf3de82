package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.RegAppRecord;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Passes the extended data, grouped under the registered application's name, to the sink,
 * or asks the reader to resolve the handle as APPID.
 */
final class AppIdCallback implements ObjectResolver
{
    final DwgFormatReader reader;
    final ValueSink appIdSink;
    final EedContainer version;

    AppIdCallback(final DwgFormatReader reader, final ValueSink appIdSink, final EedContainer version)
    {
        this.reader = reader;
        this.appIdSink = appIdSink;
        this.version = version;
    }

    @Override
    public void resolve(final Handle handle)
    {
        final RegAppRecord reg_app = handle.getObject(RegAppRecord.class);
        if (reg_app == null) {
            reader.warnOnce(handle, "APPID");
            return;
        }
        // The data is taken at callback time, not when the callback is built.
        appIdSink.setStyle(new NamedGroup(reg_app.getEntryName(), version.getChildren()));
    }
}
