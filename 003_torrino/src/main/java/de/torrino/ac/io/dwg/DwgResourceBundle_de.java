/*
 * German counterpart of the default DWG message table, picked by ResourceBundle.getBundle for
 * German locales. Each key of the default table also appears here, so German lookups are answered
 * from this table alone.
 */
package de.torrino.ac.io.dwg;

import java.util.ListResourceBundle;

/**
 * Represents the German ("DE") locale for DWG reading.
 *
 * @see DwgResourceBundle
 */
public class DwgResourceBundle_de extends ListResourceBundle {
   /**
    * Keys must match the default table exactly, marker numbers included, because callers pass the
    * same arguments whatever the locale. The err!Early text is split over two literals that are
    * joined at compile time into one string.
    */
   private static final Object[][] CONTENT = {
           {"de.torrino.dwg.BitReader.err!InvalidValue", "Ungültiger Wert %0!"},
           {"err!noDwg", "Dies scheint keine DWG-Datei zu sein!"},
           {"err!DwgTooOld", "Entschuldigung! Die Format-Version %0 dieses DWGs ist zu alt und wird nicht unterstützt."},
           {"err!UnknownVersion", "Entschuldigung! Die Format-Version %0 dieses DWGs ist unbekannt."},
           {"err!FutureVersion", "Entschuldigung! Die Format-Version %0 dieses DWGs ist zu neu und wird noch nicht unterstützt."},
           {"err!IO", "Ein Lesefehler ist aufgetreten!"},
           {"err!Unsupported", "Noch nicht unterstützte Formatversion %0!"},
           {"err!Early", "DWG-Lesen scheiterte sehr früh! " +
                         "Vermutlich ist diese Datei doch kein DWG. Fehlergrund: %0"},
           {"err!HeaderSync", "Datei-Heaer-Synchronisations-Problem!"},
           {"warn!Handle", "Ein Handle sollte zu einem %0-Objekt zeigen, aber zeigt zu %1! "},
           {"warn!Skipped", "Überspringe vernachlässigbares Objekt %0 nach Lesefehler (%1)!"},
           {"msg:version", "DWG-Version %0.%1 (AutoCAD %2)"},
           {"msg:#objects", "Datei enthält %0 Objekte."},
           {ExtraClassInfo.I18N_TAG, "Zusätzliches AC-Klassen-Info"},
           {ExtraLocationInfo.I18N_TAG, "Datei-Lokations-Info"},
           {ExtraTypeInfo.I18N_TAG, "Objekt-Typ"},
           {"ExtraStringStreamInfo.description", "Extrahierbare Texte in den Binärdaten"},
   };

   /**
    * This method returns the loaded resources.
    *
    * @return an array containing the key-data pairs.
    */
   @Override
   protected Object[][] getContents() {
      // Returns the shared array itself; ListResourceBundle reads it into its own lookup map on
      // first use.
      return CONTENT;
   }
}
