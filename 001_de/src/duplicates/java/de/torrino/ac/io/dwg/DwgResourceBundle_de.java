/*
 * German counterpart of DwgResourceBundle, picked by ResourceBundle lookup for German locales. It
 * must use exactly the same keys and the same %0 to %2 placeholders as the base bundle. Any key
 * missing here falls back to the English text of the base bundle.
 */
package de.torrino.ac.io.dwg;

import java.util.ListResourceBundle;

public class DwgResourceBundle_de extends ListResourceBundle
{
    /**
     * Rows mirror the base bundle key for key, so a new message needs an entry in both arrays.
     */
    private static final Object[][] contents =
            {
                    {"de.torrino.dwg.BitReader.err!InvalidValue", "Ungültiger Wert %0!"},
                    {"err!noDwg", "Dies scheint keine DWG-Datei zu sein!"},
                    {"err!DwgTooOld", "Entschuldigung! Die Format-Version %0 dieses DWGs ist zu alt und wird nicht unterstützt."},
                    {"err!UnknownVersion", "Entschuldigung! Die Format-Version %0 dieses DWGs ist unbekannt."},
                    {"err!FutureVersion", "Entschuldigung! Die Format-Version %0 dieses DWGs ist zu neu und wird noch nicht unterstützt."},
                    {"err!IO", "Ein Lesefehler ist aufgetreten!"},
                    {"err!Unsupported", "Noch nicht unterstützte Formatversion %0!"},
                    {"err!HeaderSync", "Datei-Heaer-Synchronisations-Problem!"},
                    {"warn!Handle", "Ein Handle sollte zu einem %0-Objekt zeigen, aber zeigt zu %1! "},

                    {"msg:version", "DWG-Version %0.%1 (AutoCAD %2)"},
                    {"msg:#objects", "Datei enthält %0 Objekte."},

                    // Info descriptions
                    {"ExtraClassInfo.description", "Zusätzliches AC-Klassen-Info"},
                    {"ExtraLocationInfo.description", "Datei-Lokations-Info"},
                    {"ExtraTypeInfo.description", "Objekt-Typ"},
                    {"ExtraStringStreamInfo.description", "Extrahierbare Texte in den Binärdaten"},
            };

    @Override
    protected Object[][] getContents()
    {
        return contents;
    }
}
