/*
 * Gives German texts for the same eleven keys as the base bundle, picked by ResourceBundle lookup
 * for a German locale; any key added only to the base bundle still resolves through the parent
 * chain in English.
 */
package de.torrino.ac;

import java.util.ListResourceBundle;

/**
 * German ResourceBundle
 */
public class AcResourceBundle_de extends ListResourceBundle {
    private static final Object[][] contents = {
            { "msgReadDuration" ,               "Lesen dauerte        %0 ms." },
            { "msgConvDuration" ,               "Konvertieren dauerte %0 ms." },
            { "msgStartingConv" ,               "Starte Konvertieren in internes Modell" },
            { "msgFinishedConv" ,               "Konvertieren erfolgreich abgeschlossen." },
            { "askDirectBlockNesting",          "<html>%0 f\u00fcgt sich selbst ein mit %2.<br/>Einf\u00fcgung entfernen?"},
            { "askIndirectBlockNesting",        "<html>Die Einf\u00fcgung von %0 \u00fcber %2 erzeugt eine unendliche Rekursion.<br/>Einf\u00fcgung entfernen?"},
            { "msgRemovedNestedInsertion",      "Die Einf\u00fcgung %0 von Block \"%2\" wurde entfernt, um eine unendliche Rekursion zu vermeiden!"},
            { "msgAutoRepairedNothing" ,        "Automatische Reparatur fand keine Probleme."},
            { "msgAutoRepairedIssues" ,         "%0 Probleme wurden automatisch repariert. "},
            { "msgAutoRepaired1Issue" ,         "Ein Problem wurde automatisch repariert. "},
            // Messages of BasicAcDrawingLoader
            { "de.torrino.ac.BasicAcDrawingLoader#UNSUPPORTED_ZIP_FORMAT_ERROR" , "Nicht unterst\u00fctztes ZIP-Format! Bitte entpacken Sie das ZIP anderweitig."},
    };


    /**
     * Returned array feeds ListResourceBundle's lookup table, so keys must stay unique strings and
     * values non-null.
     */
    public Object[][] getContents() {
        return contents;
    }
}
