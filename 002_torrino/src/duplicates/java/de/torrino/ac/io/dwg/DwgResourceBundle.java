/*
 * Supplies the English texts for the DWG reader's error, warning and status messages and for the
 * descriptions of extra info types, keyed by string. As a ListResourceBundle it is the fallback
 * when no locale-specific bundle holds a key. Numbered placeholders such as %0 and %1 stay in the
 * text for the caller to fill.
 */
package de.torrino.ac.io.dwg;

import java.util.ListResourceBundle;

public class DwgResourceBundle extends ListResourceBundle
{
  /**
   * Each row is a key/value pair. Keys must match those of the localized bundles so that lookups
   * fall through correctly.
   */
  private static final Object[][] CONTENT = {
      {"de.torrino.dwg.BitReader.err!InvalidValue", "Invalid Value %0!"},
      {"err!noDwg", "Sorry! This does not seem to be a DWG file."},
      {"err!DwgTooOld", "Sorry! The format version %0 of this DWG is too old and not supported."},
      {"err!UnknownVersion", "Sorry! The format version %0 of this DWG is unknown."},
      {"err!FutureVersion", "Sorry! The format version %0 is too new and not yet supported."},
      {"err!IO", "An i/o error happened during reading!"},
      {"err!Unsupported", "Not yet supported version %0!"},
      {"err!Early", "DWG reading failed in an early state! Maybe this is no DWG after all. Error reason: %0"},
      {"err!HeaderSync", "File header synchronization problem!"},
      {"err!CorruptDataStore", "Data Store is corrupt! ATTENTION: This will result in missing ACIS-based entities!"},
      {"warn!Handle", "Handle is expected to refer to %0, but refers to %1! "},
      {"warn!Skipped", "Automatically skipped venial object %0 after read error (%1)!"},
      {"msg:version", "DWG Version %0.%1 (AutoCAD %2)"},
      {"msg:#objects", "File contains %0 objects."},
      {"ExtraClassInfo.description", "Additional AC Class Info"},
      {"ExtraLocationInfo.description", "File Location Info"},
      {"ExtraTypeInfo.description", "Object Type"},
      {"ExtraStringStreamInfo.description", "Extractable texts contained in binary data"},
  };

  @Override
  protected Object[][] getContents()
  {
    return CONTENT;
  }
}
