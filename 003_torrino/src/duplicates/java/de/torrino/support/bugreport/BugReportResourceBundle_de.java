/*
 * Provides the German texts for the same keys as the default bug report bundle. The _de suffix
 * makes the standard ResourceBundle lookup choose this class for German locales and fall back to
 * the default bundle for any key missing here. Values keep the same placeholders and HTML markup,
 * so %0 is still replaced by the saved file name and <br/> still breaks the line.
 */
package de.torrino.support.bugreport;

import java.util.ListResourceBundle;

/**
 * Resource bundle for the bug report package
 *
 */
public class BugReportResourceBundle_de extends ListResourceBundle {
    /**
     * Returns the shared static table directly, and ListResourceBundle turns it into its lookup
     * map.
     */
    @Override
    protected Object[][] getContents() { return CONTENTS; }

    /**
     * Keys must match the English bundle character for character, including suffixes such as
     * -NAME[ACTION] and -TTT[ACTION], or the English text is used for that key. Mnemonic entries
     * differ where the German label starts with another letter, as with B for Beenden.
     */
    private static final Object[][] CONTENTS = {
        {"BugReportDialog.title", "Fehlerbericht"},
        {"BugReportDialog.btSend-NAME[ACTION]", "Bereicht senden"},
        {"BugReportDialog.btSend-TTT[ACTION]", "Sendet den Bericht über eine sichere Verbindung"},
        {"BugReportDialog.btCancel-NAME[ACTION]", "Abbruch"},
        {"BugReportDialog.btCancel-TTT[ACTION]", "Beendet diesen Dialog ohne das ein Fehlerbericht gesendet wird"},
        {"BugReportDialog.okay.title", "Fehlersendebericht"},
        {"BugReportDialog.okay.message", "<html>Der Fehlerbeicht wurde erfolgreich versandt.<br/>Vielen Dank für Ihre Mithilfe!"},
        {"BugReportDisplay.Architecture", "Architektur"},
        {"BugReportDisplay.BugReport", "Fehlerbericht"},
        {"BugReportDisplay.Column.Item", "Posten"},
        {"BugReportDisplay.Column.Value", "Wert"},
        {"BugReportDisplay.Data", "Binärdaten"},
        {"BugReportDisplay.Environment", "Lokale Rechnerumgebung"},
        {"BugReportDisplay.Exception1", "Exception: %0"},
        {"BugReportDisplay.Extra", "Weitere Informationen"},
        {"BugReportDisplay.File", "Dateiinformationen"},
        {"BugReportDisplay.Format", "Format"},
        {"BugReportDisplay.Info", "Info"},
        {"BugReportDisplay.Java", "Java-Informationen"},
        {"BugReportDisplay.Name", "Name"},
        {"BugReportDisplay.OperationSystem", "Betriebssystem-Informationen"},
        {"BugReportDisplay.JavaRunTime", "Java-Laufzeit-Umgebung"},
        {"BugReportDisplay.Stacktrace", "Stack Trace"},
        {"BugReportDisplay.Type", "Typ"},
        {"BugReportDisplay.Version", "Version"},
        {"BugReportDisplay.JavaVirtualMachine", "Java-Virtual-Machine-Informationen"},
        {"BugReportDisplay.DataIntro_1", "Kritische Daten, die aus der Datei extrahiert wurden (%0 bytes):"},
        {"BugReportDisplay.BugReportIntro", "Dies sind die kompletten Daten, die über eine sichere Verbindung an den Server bugs.example gesendet würden:"},
        {"BugReportFallbackDialog.title", "Sendefehler"},
        {"BugReportFallbackDialog.msgSorry-NAME[ACTION]", "Entschuldigung! Das Senden des Fehlerberichts ist fehlgeschlagen mit dem folgenden Fahler:"},
        {"BugReportFallbackDialog.msgEmail-NAME[ACTION]", "<html>Wenn Sie möchten, können Sie den Fehlerbericht<br/>per E-Mail an <tt>support@mail.example</tt> senden.<br/>Um Platz zu sparen, wird der Fehlerbericht als ZIP-Datei gespeichert."},
        {"BugReportFallbackDialog.btSave-NAME[ACTION]", "Speichern"},
        {"BugReportFallbackDialog.btSave-TTT[ACTION]", "Speichert den Fehlerbericht als ZIP"},
        {"BugReportFallbackDialog.btSave-MNEMO[ACTION]", "S"},
        {"BugReportFallbackDialog.btClose-NAME[ACTION]", "Beenden"},
        {"BugReportFallbackDialog.btClose-TTT[ACTION]", "Schließt diesen Dialog"},
        {"BugReportFallbackDialog.btClose-MNEMO[ACTION]", "B"},
        {"BugReportFallbackDialog.dlgSave.title", "Wählen Sie einen Speicherort"},
        {"BugReportFallbackDialog.dlgSave.error.title", "Fehler beim Speichern des Fehlerberichts"},
        {"BugReportFallbackDialog.dlgSave.okay.title", "Fehlerbericht erfolgreich gespeichert"},
        {"BugReportFallbackDialog.dlgSave.okay.message", "<html>Der Fehlerbericht wurde gespeichert unter<br/><tt>%0</tt><br/>Sie können ihn nun an <tt>support@mail.example</tt>, schicken.<br/>Vielen Dank für Ihre Mithilfe!"},
    };
}
