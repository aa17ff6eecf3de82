/*
 * Callback run when a handle resolves during attribute reading: if the handle does not lead to a
 * RegAppRecord, the reader warns once for that handle under the APPID label instead of failing.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.RegAppRecord;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * The APPID instance might not exist.
 * This call-back class detects this situation.
 */
class AppIdMissingChecker implements ObjectResolver {

    final AttributeBaseReader owner;
    final DwgFormatReader input;

    AppIdMissingChecker(AttributeBaseReader owner, DwgFormatReader input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void resolve(Handle object) {
        RegAppRecord record = object.getObject(RegAppRecord.class);
        if (record == null) {
            input.warnOnce(object, "APPID");
        }
    }
}
