/*
 * Supplies German texts for the same message keys as the base DWG resource bundle, so
 * ResourceBundle lookup picks them for German locales. Keys missing here fall back to the parent
 * bundle. The %0-style placeholders keep the numbering of the English texts, so callers pass the
 * same arguments.
 */
package de.torrino.ac.io.dwg;

import java.util.ListResourceBundle;

public class DwgResourceBundle_de extends ListResourceBundle
{
  /**
   * Rows are key/value pairs in the same order as the base bundle. A key added there should get a
   * row here too, or German users see the English text.
   */
  private static final Object[][] CONTENT = {
      {"de.torrino.dwg.BitReader.err!InvalidValue", "Ungültiger Wert %0!"},
      {"err!noDwg", "Dies scheint keine DWG-Datei zu sein!"},
      {"err!DwgTooOld", "Entschuldigung! Die Format-Version %0 dieses DWGs ist zu alt und wird nicht unterstützt."},
      {"err!UnknownVersion", "Entschuldigung! Die Format-Version %0 dieses DWGs ist unbekannt."},
      {"err!FutureVersion", "Entschuldigung! Die Format-Version %0 dieses DWGs ist zu neu und wird noch nicht unterstützt."},
      {"err!IO", "Ein Lesefehler ist aufgetreten!"},
      {"err!Unsupported", "Noch nicht unterstützte Formatversion %0!"},
      {"err!Early", "DWG-Lesen scheiterte sehr früh! Vermutlich ist diese Datei doch kein DWG. Fehlergrund: %0"},
      {"err!HeaderSync", "Datei-Heaer-Synchronisations-Problem!"},
      {"err!CorruptDataStore", "Data-Store ist kaputt! ACHTUNG: Dies führt zu fehlenden ACIS-basierten Entities!"},
      {"warn!Handle", "Ein Handle sollte zu einem %0-Objekt zeigen, aber zeigt zu %1! "},
      {"warn!Skipped", "Überspringe vernachlässigbares Objekt %0 nach Lesefehler (%1)!"},
      {"msg:version", "DWG-Version %0.%1 (AutoCAD %2)"},
      {"msg:#objects", "Datei enthält %0 Objekte."},
      {"ExtraClassInfo.description", "Zusätzliches AC-Klassen-Info"},
      {"ExtraLocationInfo.description", "Datei-Lokations-Info"},
      {"ExtraTypeInfo.description", "Objekt-Typ"},
      {"ExtraStringStreamInfo.description", "Extrahierbare Texte in den Binärdaten"},
  };

  @Override
  protected Object[][] getContents()
  {
    return CONTENT;
  }
}
