package de.torrino.ac;

import java.util.ListResourceBundle;

/**
 * <p>This class is the "property file".
 * All entries of this file (see {@link #getContents}) can be used as key to get messages.
 */
public class AcResourceBundle_de extends ListResourceBundle {

    /**
     * Just returns the contents.
     */
    @Override
    public Object[][] getContents() {
        // Chosen by ResourceBundle for German locales; any key missing here resolves from
        // AcResourceBundle. Placeholders must keep the same numbers as the base texts, because the
        // same arguments are passed for both languages.
        return contents;
    }

    /**
     * The storage place for the message keys and message strings.
     */
    private static final Object[][] contents = new Object[][]{
        {"msgReadDuration", "Lesen dauerte        %0 ms."},
        {"msgConvDuration", "Konvertieren dauerte %0 ms."},
        {"msgStartingConv", "Starte Konvertieren in internes Modell"},
        {"msgFinishedConv", "Konvertieren erfolgreich abgeschlossen."},
        {
            "askDirectBlockNesting",
            "<html>%0 f\u00fcgt sich selbst ein mit %2.<br/>Einf\u00fcgung entfernen?"
        },
        {
            "askIndirectBlockNesting",
            "<html>Die Einf\u00fcgung von %0 \u00fcber %2 erzeugt eine unendliche Rekursion.<br/>Einf\u00fcgung entfernen?"
        },
        {
            "msgRemovedNestedInsertion",
            "Die Einf\u00fcgung %0 von Block \"%2\" wurde entfernt, um eine unendliche Rekursion zu vermeiden!"
        },
			{
					"askTableHasEmptyName1",
					"<html>Eintrag %0 hat einen leeren Namen.<br/>Soll dies repariert werden?"
			},
			{
					"msgFixedEmptyName",
					"Zuvor namenloser Eintrag %0 hei\u00dft ab jetzt \"%1\"."
			},
			{
				"msgAutoRepairedNothing", "Automatische Reparatur fand keine Probleme."
			},
			{
				"msgAutoRepairedIssues", "%0 Probleme wurden automatisch repariert. "
			},
			{
				"msgAutoRepaired1Issue", "Ein Problem wurde automatisch repariert. "
			},
			{"de.torrino.ac.BasicAcDrawingLoader#UNSUPPORTED_ZIP_FORMAT_ERROR", "Nicht unterst\u00fctztes ZIP-Format! Bitte entpacken Sie das ZIP anderweitig."},
    };
}
