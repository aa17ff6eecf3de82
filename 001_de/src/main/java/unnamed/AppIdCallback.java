package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.RegAppRecord;
import de.torrino.ac.io.dwg.DwgReader2;

/**
 * Passes an AppId made from the registered application's name and the current version to the sink,
 * or asks the reader to resolve the handle as APPID.
 */
final class AppIdCallback implements ObjectResolver
{
    final DwgReader2 reader;
    final ValueSink appIdSink;
    final VersionSource version;

    AppIdCallback(final DwgReader2 reader, final ValueSink appIdSink, final VersionSource version)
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
        // The version is read at callback time, not when the callback is built.
        appIdSink.accept(new AppId(reg_app.getName(), version.getVersion()));
    }
}
