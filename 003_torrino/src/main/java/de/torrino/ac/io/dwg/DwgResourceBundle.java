/*
 * Supplies the fallback table of DWG reading messages as key/text pairs for Java's resource-bundle
 * lookup. ResourceBundle.getBundle uses it for locales without a more specific bundle, and as the
 * parent that fills in any key a localized bundle leaves out. Entries with %0, %1 or %2 markers
 * expect arguments in that order, supplied by whoever formats the message.
 */
package de.torrino.ac.io.dwg;

import java.util.ListResourceBundle;

/**
 * Represents the default ("C") locale for DWG reading.
 *
 * @see DwgResourceBundle_de
 */
public class DwgResourceBundle extends ListResourceBundle {
   /**
    * Three keys come from the info classes' I18N_TAG constants, so renaming a tag there changes
    * the key here and in the German table alike.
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
           {"warn!Handle", "Handle is expected to refer to %0, but refers to %1! "},
           {"warn!Skipped", "Automatically skipped venial object %0 after read error (%1)!"},
           {"msg:version", "DWG Version %0.%1 (AutoCAD %2)"},
           {"msg:#objects", "File contains %0 objects."},
           {ExtraClassInfo.I18N_TAG, "Additional AC Class Info"},
           {ExtraLocationInfo.I18N_TAG, "File Location Info"},
           {ExtraTypeInfo.I18N_TAG, "Object Type"},
           {"ExtraStringStreamInfo.description", "Extractable texts contained in binary data"},
   };

   /**
    * This method returns the loaded resources.
    *
    * @return an array containing the key-data pairs.
    */
   @Override
   protected Object[][] getContents() {
      return CONTENT;
   }
}
