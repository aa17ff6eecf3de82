/*
 * English message table for the DWG reader, used as the base ListResourceBundle when no more
 * specific locale bundle matches. Keys follow a prefix scheme: err! for errors, warn! for
 * warnings, msg: for status messages, and .description for info descriptions. The %0, %1 and %2
 * markers are placeholders that whoever formats the message fills in. They are left untouched
 * here.
 */
package de.torrino.ac.io.dwg;

import java.util.ListResourceBundle;

public class DwgResourceBundle extends ListResourceBundle
{
    /**
     * Each row is a key/value pair. getContents returns this array, and ListResourceBundle builds
     * its lookup map from it on first use.
     */
    private static final Object[][] contents =
            {
                    {"de.torrino.dwg.BitReader.err!InvalidValue", "Invalid Value %0!"},
                    {"err!noDwg", "Sorry! This does not seem to be a DWG file."},
                    {"err!DwgTooOld", "Sorry! The format version %0 of this DWG is too old and nut supported."},
                    {"err!UnknownVersion", "Sorry! The format version %0 of this DWG is unknown."},
                    {"err!FutureVersion", "Sorry! The format version %0 is too new and not yet supported."},
                    {"err!IO", "An i/o error happened during reading!"},
                    {"err!Unsupported", "Not yet supported version %0!"},
                    {"err!HeaderSync", "File header synchronization problem!"},
                    {"warn!Handle", "Handle is expected to refer to %0, but refers to %1! "},

                    {"msg:version", "DWG Version %0.%1 (AutoCAD %2)"},
                    {"msg:#objects", "File contains %0 objects."},

                    // Info descriptions
                    {"ExtraClassInfo.description", "Additional AC Class Info"},
                    {"ExtraLocationInfo.description", "File Location Info"},
                    {"ExtraTypeInfo.description", "Object Type"},
                    {"ExtraStringStreamInfo.description", "Extractable texts contained in binary data"},
            };

    @Override
    protected Object[][] getContents()
    {
        return contents;
    }
}
