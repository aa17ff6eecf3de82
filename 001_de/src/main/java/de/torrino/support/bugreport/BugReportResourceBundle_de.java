/*
 * German texts for the same keys as BugReportResourceBundle. The standard ResourceBundle lookup
 * picks this class for a German locale. For any key not listed here it falls back to the base
 * bundle.
 */
package de.torrino.support.bugreport;

import java.util.ListResourceBundle;

public class BugReportResourceBundle_de extends ListResourceBundle
{
   /**
    * Keys must match the base bundle exactly, or the English text is shown instead. Placeholders
    * such as %0 and the <html> prefix are kept as in the base bundle, because I18n.format and
    * Swing interpret them the same way in every language. The -MNEMO entry for the close button is
    * B, the first letter of Beenden, where the base bundle uses C for Close.
    */
   private static final Object[][] contents = {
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
      {"BugReportDisplay.BugReportIntro", "Dies sind die kompletten Daten, die über eine sichere Verbindung an den Server reports.example gesendet würden:"},
      {"BugReportFallbackDialog.title", "Sendefehler"},
         {"BugReportFallbackDialog.msgSorry-NAME[ACTION]", "Entschuldigung! Das Senden des Fehlerberichts ist fehlgeschlagen mit dem folgenden Fahler:"},
         {"BugReportFallbackDialog.msgEmail-NAME[ACTION]", "<html>Wenn Sie möchten, können Sie den Fehlerbericht<br/>per E-Mail an <tt>bugreports@support.example</tt> senden.<br/>Um Platz zu sparen, wird der Fehlerbericht als ZIP-Datei gespeichert."},
         {"BugReportFallbackDialog.btSave-NAME[ACTION]", "Speichern"},
         {"BugReportFallbackDialog.btSave-TTT[ACTION]", "Speichert den Fehlerbericht als ZIP"},
         {"BugReportFallbackDialog.btSave-MNEMO[ACTION]", "S"},
         {"BugReportFallbackDialog.btClose-NAME[ACTION]", "Beenden"},
         {"BugReportFallbackDialog.btClose-TTT[ACTION]", "Schließt diesen Dialog"},
         {"BugReportFallbackDialog.btClose-MNEMO[ACTION]", "B"},
         {"BugReportFallbackDialog.dlgSave.title", "Wählen Sie einen Speicherort"},
         {"BugReportFallbackDialog.dlgSave.error.title", "Fehler beim Speichern des Fehlerberichts"},
         {"BugReportFallbackDialog.dlgSave.okay.title", "Fehlerbericht erfolgreich gespeichert"},
         {"BugReportFallbackDialog.dlgSave.okay.message", "<html>Der Fehlerbericht wurde gespeichert unter<br/><tt>%0</tt><br/>Sie können ihn nun an <tt>bugreports@support.example</tt>, schicken.<br/>Vielen Dank für Ihre Mithilfe!"},
   };

   /**
    * Returns the same static array on every call.
    */
   protected Object[][] getContents()
   {
      return contents;
   }
}
