package de.torrino.app.swing;

import java.util.ListResourceBundle;

import unnamed.Icons;

/**
 * German version of the resource bundle that is used to hold all the
 * localizable resources of the viewer packages.
 */
public class CaffViewerResourceBundle_de extends ListResourceBundle implements Icons {

    /**
     * The actual contents.
     */
    static final Object[][] CONTENTS = {

        // first some special values that are used as part of other messages
        // ... the application name
        { "appName", "Vekto-Betrachter" }, //$NON-NLS-1$ //$NON-NLS-2$

        // name and version of application
        { "appVersion", "Version %0 von Mustermann" }, //$NON-NLS-1$ //$NON-NLS-2$

        // message of application startup (opening a file)
        { "msgOpening", "Öffne %0..." }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... was no text converted?
        { "msgNoText", "Version ohne TEXTe" }, //$NON-NLS-1$ //$NON-NLS-2$

        // and the general messages (i.e. info, but not error or warning) the
        // application sends to the user
        // ... message for file conversion
        { "msgConverting", "Konvertiere %0" }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... during SHX conversion
        { "msgFromShx", "Erzeuge interne Zeichnung aus SHX-Datei %0 (%1), %2 Buchstaben/Shapes" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // ... after finishing building the model
        { "msgShowing", "Zeige %0" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "msgShowingLines", "Zeige %0 [%1 Linien]" }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... general error message
        { "msgError", "Ein Fehler ist aufgetreten" }, //$NON-NLS-1$ //$NON-NLS-2$

        // interaction hints
        // ... for perspective scaling
        { "msgScaleInfoPersp", "Entfernung" }, //$NON-NLS-1$ //$NON-NLS-2$
        // ... for orthographic scaling
        { "msgScaleInfo", "Skalierung" }, //$NON-NLS-1$ //$NON-NLS-2$
        // ... for moving
        { "msgMoveInfo", "Verschieben" }, //$NON-NLS-1$ //$NON-NLS-2$
        // ... for rotation
        { "msgRotateInfo", "Drehen" }, //$NON-NLS-1$ //$NON-NLS-2$
        // ... for picking
        { "msgPickInfo", "Anklicken" }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... printing
        { "msgPrinting", "Drucke..." }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... printing finished fine
        { "msgPrintingOk", "Drucken beendet.  " }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... how much memory got freed
        { "msgReleasedMem", "%1 Bytes freigegeben." }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... message writing a file, if the file exists
        { "msgAskFileOverwrite", "Datei %0 ist bereits vorhanden.\nÜberschreiben?" }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... message writing a file
        { "msgSaving", "Speichere Datei %0 ..." }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... message if file write operation was succesfull
        { "msgSavedOk", "Datei %0 erfolgreich gespeichert" }, //$NON-NLS-1$ //$NON-NLS-2$

        // factored messages
        // ... no messages
        { "msgNoMessages", "Es sind keine Meldungen vorhanden." }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... Could not open browser window.
        // Parameters: Url
        { "msgNoBrowser", "Konnte den Webbrowser nicht öffnen mit URL %0" }, //$NON-NLS-1$ //$NON-NLS-2$

        // and now the warnings ;-)
        // ... warning text, if there were warnings during file
        // conversion
        { "warnWarnings", "Es gab %0 Warnung(en)!" }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... if we cant find a font
        { "warnNoFont", "Kann Font %0 nicht finden, nehme stattdessen TXT" }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... if we cant load a font
        { "warnNoFontLoad", "Kann Font %0 nicht laden, nehme stattdessen TXT" }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... if restrictions of the JVM prevent loading a font
        { "warnFuckJava2", "Kann Font %0 wegen Beschränkungen der JVM nicht laden, nehme stattdessen TXT" }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... if the memory is tight ;-)
        { "warnLowMemory", "<html><font face=\"sansserif\" size=\"12pt\"><b>Warnung: Speicher wird knapp!</b><br>" +
                           "Siehe <b>Einstellungen/Verschiedenes/Viewer ... neu starten</b> und <a href=\"%0\">Webseite</a> für mehr Infos<br>" +
                           "(auch übers %1-Menü erreichbar)" },

        // heading prefix for warnings
        { "headWarning", "WARNUNG: " }, //$NON-NLS-1$ //$NON-NLS-2$


        // Error messages
        // ... main message, if there are no fonts
        { "err!Fonts", "Kann Zeichensätze nicht finden..." }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... if the model is empty
        { "err!EmptyModel", "Das erzeugte Modell ist leider leer!" }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... some peculiarities
        { "err!noExec", "Kann Kommando '%0' nicht ausführen!" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "err!openFile", "Kann Datei '%0' nicht öffnen!" }, //$NON-NLS-1$ //$NON-NLS-2$


        // some combobox items
        { "ciMoveFull", "Komplett bewegen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ciMoveBBox", "Maximalbox bewegen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ciMoveReduced", "reduziert bewegen" }, //$NON-NLS-1$ //$NON-NLS-2$

        // view labels
        { "lbReducedMode-NAME[ACTION]", "Bewegungsmodus:" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "lbViews-NAME[ACTION]", "Ansicht:" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "lbResetView-NAME[ACTION]", "Rücksetzen auf:" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "lbResetViewXY-NAME[ACTION]", "X-Y" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "lbResetViewYZ-NAME[ACTION]", "Y-Z" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "lbResetViewXZ-NAME[ACTION]", "X-Z" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "lbPrevious-NAME[ACTION]", "Vorherige" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "lbNext-NAME[ACTION]", "Nächste" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "lbClose-NAME[ACTION]", "Schließen" }, //$NON-NLS-1$ //$NON-NLS-2$

        // and the menubar
        // ... file
        { "mbFile-NAME[ACTION]", "Datei" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "mbFile-MNEMO[ACTION]", "D" }, //$NON-NLS-1$ //$NON-NLS-2$
        // ... load
        { "miOpen-NAME[ACTION]", "Laden..." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miOpen-MNEMO[ACTION]", "L" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miOpen-ACCEL[ACTION]", "control L" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miOpen-TTT[ACTION]", "Datei in neue Ansicht laden" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miOpen-ICON[ACTION]", "/de/torrino/gimmicks/resources/Open.vic" }, //$NON-NLS-1$ //$NON-NLS-2$
        // ... add
        { "miAdd-NAME[ACTION]", "Hinzuladen..." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miAdd-MNEMO[ACTION]", "H" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miAdd-ACCEL[ACTION]", "control A" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miAdd-TTT[ACTION]", "Datei in aktuelle Ansicht laden" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miAdd-ICON[ACTION]", "/de/torrino/gimmicks/resources/Add.vic" }, //$NON-NLS-1$ //$NON-NLS-2$
        // ... close
        { "miClose-NAME[ACTION]", "Schließen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miClose-MNEMO[ACTION]", "c" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miClose-ACCEL[ACTION]", "control Q" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miClose-TTT[ACTION]", "Schließt die aktuelle Ansicht" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miClose-ICON[ACTION]", "/de/torrino/gimmicks/resources/Close.vic" }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... close all but active
        { "miCloseAllButActive-NAME[ACTION]", "Andere Ansichten schließen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miCloseAllButActive-MNEMO[ACTION]", "n" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miCloseAllButActive-TTT[ACTION]", "Erhält die aktuelle Ansicht, aber schließt alle anderen" }, //$NON-NLS-1$ //$NON-NLS-2$
        // ... close all
        { "miCloseAll-NAME[ACTION]", "Alle Ansichten schließen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miCloseAll-MNEMO[ACTION]", "A" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miCloseAll-TTT[ACTION]", "Schließt alle Ansichten" }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... save as
        { "miSave-NAME[ACTION]", "Speichern als" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miSave-MNEMO[ACTION]", "S" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miSave-TTT[ACTION]", "Aktuelle Ansicht speichern" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miSave-ICON[ACTION]", "/de/torrino/gimmicks/resources/Save.vic" }, //$NON-NLS-1$ //$NON-NLS-2$
        // ... save image as
        { "miSaveImage-NAME[ACTION]", "Bild speichern als..." }, //$NON-NLS-1$ //$NON-NLS-2$
        // ... print
        { "miPrint-NAME[ACTION]", "Drucken..." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miPrint-MNEMO[ACTION]", "D" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miPrint-ACCEL[ACTION]", "control P" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miPrint-TTT[ACTION]", "Druckt den Inhalt der aktuellen Ansicht" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miPrint-ICON[ACTION]", "/de/torrino/gimmicks/resources/Print.vic" }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... Edit
        { "mbEdit-NAME[ACTION]", "Edit" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "mbEdit-MNEMO[ACTION]", "E" }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... paste
        { "miPaste-NAME[ACTION]", "Lade Datei vom Clipboard" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miPaste-MNEMO[ACTION]", "L" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miPaste-ACCEL[ACTION]", "control V" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miPaste-TTT[ACTION]", "Lädt Dateien deren Pfad oder URL im System-Clipboard stehen." }, //$NON-NLS-1$ //$NON-NLS-2$
        // ... copy filename
        { "miCopyFilename-NAME[ACTION]", "Dateinamen kopieren" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miCopyFilename-MNEMO[ACTION]", "t" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miCopyFilename-ACCEL[ACTION]", "control C" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miCopyFilename-TTT[ACTION]", "Kopiert den Pfad oder die URL der gerade gezeigten Datei ins System-Clipboard." }, //$NON-NLS-1$ //$NON-NLS-2$
        // ... copy view
        { "miCopyView-NAME[ACTION]", "Ansicht kopieren" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miCopyView-MNEMO[ACTION]", "n" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miCopyView-ACCEL[ACTION]", "control shift C" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miCopyView-TTT[ACTION]", "Kopiert die aktuelle Ansicht als Bild ins System-Clipboard." }, //$NON-NLS-1$ //$NON-NLS-2$
        // ... copy screenshot
        { "miScreenshot-NAME[ACTION]", "Screenshot kopieren" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miScreenshot-MNEMO[ACTION]", "e" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miScreenshot-TTT[ACTION]", "Kopiert einen Screenshot des Viewers ins System-Clipboard." }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... quit
        { "miExit-NAME[ACTION]", "Beenden" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miExit-MNEMO[ACTION]", "B" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miExit-ACCEL[ACTION]", "control X" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miExit-TTT[ACTION]", "Beendet den Viewer" }, //$NON-NLS-1$ //$NON-NLS-2$

        // options menu
        { "mbOptions-NAME[ACTION]", "Optionen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "mbOptions-MNEMO[ACTION]", "O" }, //$NON-NLS-1$ //$NON-NLS-2$
        // ... language
        { "mbLanguage-NAME[ACTION]", "Sprache" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "mbLanguage-MNEMO[ACTION]", "S" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miKeys-NAME[ACTION]", "Tasten" }, //$NON-NLS-1$ //$NON-NLS-2$
        // ... CS-Position
        { "mbCsPos-NAME[ACTION]", "KS-Position" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "mbCsPos-MNEMO[ACTION]", "K" }, //$NON-NLS-1$ //$NON-NLS-2$
        // ... Coordinate system
        { "mbCs3D-NAME[ACTION]", "Koordinatensystem (nur 3D)" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "mbCs3D-MNEMO[ACTION]", "K" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miCsPosSW-NAME[ACTION]", "SW" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miCsPosSE-NAME[ACTION]", "SO" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miCsPosNE-NAME[ACTION]", "NO" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miCsPosNW-NAME[ACTION]", "NW" }, //$NON-NLS-1$ //$NON-NLS-2$

        // HiDPI-support
        { "mbHiDpi-NAME[ACTION]", "HiRes-Support" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "mbHiDpi-TTT[ACTION]", "Unterstützung für hochauflösende Bildschirme" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miHiDpiEnlarge-NAME[ACTION]", "Text vergrößern" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miHiDpiEnlarge-TTT[ACTION]", "Vergrößert Texte und Icons" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miHiDpiEnlarge-MNEMO[ACTION]", "ö" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miHiDpiReduce-NAME[ACTION]", "Text verkleinern" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miHiDpiReduce-TTT[ACTION]", "Verkleinert Texte und Icons" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miHiDpiReduce-MNEMO[ACTION]", "k" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miHiDpiReset-NAME[ACTION]", "Zurücksetzen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miHiDpiReset-TTT[ACTION]", "Setzt die Größe von Texten und Icons auf den Defaultwert zurück" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miHiDpiReset-MNEMO[ACTION]", "Z" }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... try to reduce memory usage
        { "miGC-NAME[ACTION]", "Versuche Speicherreduktion" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miSettings-NAME[ACTION]", "Einstellungen..." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miSettings-MNEMO[ACTION]", "E" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miSettings-TTT[ACTION]", "Erlaubt das Verändern diverser Einstellungen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miBgToBlack-NAME[ACTION]", "Schwarzer Hintergrund" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miBgToBlack-MNEMO[ACTION]", "S" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miBgToWhite-NAME[ACTION]", "Weißer Hintergrund" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miBgToWhite-MNEMO[ACTION]", "W" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miExportPrefs-NAME[ACTION]", "Einstellungen exportieren..." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miExportPrefs-MNEMO[ACTION]", "x" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miExportPrefs-TTT[ACTION]", "Erlaubt, die aktuellen Einstellungen in eine Datei zu schreiben" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miImportPrefs-NAME[ACTION]", "Einstellungen importieren..." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miImportPrefs-MNEMO[ACTION]", "i" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miImportPrefs-TTT[ACTION]", "Erlaubt, die aktuellen Einstellungen aus einer Datei zu lesen" }, //$NON-NLS-1$ //$NON-NLS-2$

        // info menu
        { "mbInfo-NAME[ACTION]", "Info" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "mbInfo-MNEMO[ACTION]", "I" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miMsgLog-NAME[ACTION]", "Meldungen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miMsgLog-MNEMO[ACTION]", "M" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miMsgLog-ACCEL[ACTION]", "control M" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miMsgLog-TTT[ACTION]", "Zeigt die beim Laden der Datei aufgetretenen Meldungen und eine Statistik" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miMsgLog-ICON[ACTION]", "/de/torrino/gimmicks/resources/Info.vic" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miMsgStats-NAME[ACTION]", "Statistik" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miMsgStats-MNEMO[ACTION]", "S" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miMsgStats-ACCEL[ACTION]", "control T" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miMsgStats-TTT[ACTION]", "Zeigt Statistiken zu den angezeigen Modellen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miMsgStats-ICON[ACTION]", "/de/torrino/gimmicks/resources/Statistics.vic" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miModel-NAME[ACTION]", "Modell" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miJVM-NAME[ACTION]", "Java-Info" }, //$NON-NLS-1$ //$NON-NLS-2$

        // help menu
        { "mbHelp-NAME[ACTION]", "Hilfe" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "mbHelp-MNEMO[ACTION]", "H" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miWeb-NAME[ACTION]", "Viewer-Webseite (Englisch) ..." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miWeb-MNEMO[ACTION]", "W" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miMemory-NAME[ACTION]", "Speicherprobleme behandeln ..." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miMemory-MNEMO[ACTION]", "S" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miUsage-NAME[ACTION]", "Benutzung" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miAbout-NAME[ACTION]", "Über..." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "miAbout-MNEMO[ACTION]", "Ü" }, //$NON-NLS-1$ //$NON-NLS-2$

        // our additional dialog names
        { "diaError", "Fehler" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "diaOpenFile", "DXF/DWG-Datei öffnen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "diaAddFile", "DXF/DWG-Datei hinzufügen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "diaPrint", "Zeichnung drucken" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "diaMessageLog", "Meldungen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "diaInfo", "Information" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "diaStatistics", "Statistik" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "diaStatisticsFor", "Statistik für %0" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "diaModelInfo", "Modell-Information" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "diaVMInfo", "Java-Information" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "diaUsage", "Benutzung" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "diaAbout", "Über..." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "diaOverwrite", "Existierende Datei überschreiben?" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "diaSettings", "Einstellungen" }, //$NON-NLS-1$ //$NON-NLS-2$

        // the about box
        { "tabAboutViewer", "Viewer" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "tabAboutLicenses", "Lizenzen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "aboutLicenses",
          "<html><font face=\"sansserif\" size=\"12pt\">" + //$NON-NLS-1$
          "Besuche die <a href=\"http://viewer.example/projects/viewer/#legal\">Viewer-Webseite</a> " + //$NON-NLS-1$
          "(nur in Englisch) um mehr über die Lizenz des Viewers und von Software Dritter, die er verwendet, zu lernen." //$NON-NLS-1$
        },

        // model information
        // ... main names
        { "infFileName", "DWG/DXF-Dateiname" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "infNrLines", "Anzahl erzeugter Linien" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "infBBMin", "Minimaler Punkt" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "infBBMax", "Maximaler Punkt" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "infBBExt", "Ausdehnung" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "infNrWarn", "Anzahl Warnungen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "infEntCount", "Anzahl der Top-Level-Entites" }, //$NON-NLS-1$ //$NON-NLS-2$

        // ... messages
        { "infNoMessages", "Keine Meldungen vorhanden" }, //$NON-NLS-1$ //$NON-NLS-2$

        // Java VM information
        { "vmTotalMemory", "Gesamter Speicher" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "vmFreeMemory", "Freier Speicher" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "vmUsedMemory", "Benutzter Speicher" }, //$NON-NLS-1$ //$NON-NLS-2$

        // save actions
        { "actionSaveImage-NAME[ACTION]", "%0 ..." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "actionSaveImage-TTT[ACTION]", "Ansicht als %0-Format speichern" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "actionSaveImage-ICON[ACTION]", "/de/torrino/gimmicks/resources/Save.vic" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "actionSavePostscript-NAME[ACTION]", "Postscript ..." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "actionSavePostscript-TTT[ACTION]", "Ansicht im Postscript-Format speichern" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "actionSavePostscript-ICON[ACTION]", "/de/torrino/gimmicks/resources/Save.vic" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "actionSavePDF-NAME[ACTION]", "PDF ..." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "actionSavePDF-TTT[ACTION]", "Ansicht als PDF-Datei speichern" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "actionSavePDF-ICON[ACTION]", "/de/torrino/gimmicks/resources/Save.vic" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "actionSaveSVG-NAME[ACTION]", "SVG ..." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "actionSaveSVG-TTT[ACTION]", "Ansicht als SVG-Datei speichern" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "actionSaveSVG-ICON[ACTION]", "/de/torrino/gimmicks/resources/Save.vic" }, //$NON-NLS-1$ //$NON-NLS-2$

        // some tooltips and formats
        { "ttColor", "Erlaubt das Verändern der Hintergrundfarbe" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ttt.memory", "Speicherverbrauch: momentan/reserviert (maximal erlaubt: %0)" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "MPWunknownPosition", "   " }, //$NON-NLS-1$ //$NON-NLS-2$
        { "MPWpositionFormat", "x=%.4f / y=%.4f" }, //$NON-NLS-1$ //$NON-NLS-2$
        // the %.1f is a double
        { "MPWangleRelFormat", " / Δ=%.1f°" }, //$NON-NLS-1$ //$NON-NLS-2$
        // the %.1f is a double
        { "MPWangleAbsFormat", " / α=%.1f°" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "MPWtoolTip", "Zeigt die Modellkoordinaten unter nder Maus (nur für 2D)" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "ppCircleSegments-NAME[ACTION]", "Rundheit" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppCircleSegments-TTT[ACTION]", "Bestimmt die Anzahl der Segmente, " + //$NON-NLS-1$ //$NON-NLS-2$
                                             "die aus einem Kreis erzeugt werden (gültig beim nächsten Laden)." },//$NON-NLS-1$

        { "ppView3D-NAME[ACTION]", "3D-VIEWs anzeigen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppView3D-TTT[ACTION]", "Wenn gesetzt, werden 3D-VIEW-Ansichen im 3D-Modus " +//$NON-NLS-1$
                                     "angezeigt."},//$NON-NLS-1$
        { "ppVPort3D-NAME[ACTION]", "3D-VPORTs anzeigen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppVPort3D-TTT[ACTION]", "Wenn gesetzt, werden 3D-VPORT-Ansichten im 3D-Modus " +//$NON-NLS-1$
                                      "angezeigt. Ansichtskonfiguration bleiben 2D."},//$NON-NLS-1$
        { "ppCsOn-NAME[ACTION]", "KS anzeigen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppCsOn-MNEMO[ACTION]", "K" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppCsOn-TTT[ACTION]", "Bestimmt ob ein Koordinatensystem gezeigt wird"},//$NON-NLS-1$

        { "ppEnablePicking-NAME[ACTION]", "Picking/Dateibaum erlauben (benötigt mehr Speicher)" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppEnablePicking-MNEMO[ACTION]", "P" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppEnablePicking-TTT[ACTION]", "Bestimmt, ob Picking und Anzeige des Dateibaums erlaubt wird (erfordert Neustart)" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "ppUsingLinestyles-NAME[ACTION]", "Linientypen benutzen (benötigt mehr Speicher und zeichnet langsamer!)" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppUsingLinestyles-MNEMO[ACTION]", "L" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppUsingLinestyles-TTT[ACTION]", "Bestimmt, ob Linientypen benutzt werden (gültig " + //$NON-NLS-1$ //$NON-NLS-2$
                                              "beim nächsten Laden)"},//$NON-NLS-1$

        { "ppUsingLineWeight-NAME[ACTION]", "Linienwichtung benutzen (zeichnet langsamer, stört 3D-Anzeige!)" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppUsingLineWeight-MNEMO[ACTION]", "W" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppUsingLineWeight-TTT[ACTION]", "Bestimmt, ob Linienwichtung benutzt wird (gültig " + //$NON-NLS-1$ //$NON-NLS-2$
                                              "beim nächsten Laden)"},//$NON-NLS-1$

        { "ppModelLineWeightFactor-NAME[ACTION]", "Modell-Linienwichtungsfaktor" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppModelLineWeightFactor-MNEMO[ACTION]", "F" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppModelLineWeightFactor-TTT[ACTION]", "Bestimmt die Linienbreite für Modelllinien " + //$NON-NLS-1$ //$NON-NLS-2$
                                              "mit 1mm Breite (in Pixel, wirkt bei Neuzeichnen)"},//$NON-NLS-1$

        { "ppUsingPointShapes-NAME[ACTION]", "Punktformen nutzen (zeichnet meist langsamer!)" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppUsingPointShapes-MNEMO[ACTION]", "o" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppUsingPointShapes-TTT[ACTION]", "Bestimmt, ob Punktformen genutzt werden (gültig " + //$NON-NLS-1$ //$NON-NLS-2$
                                               "beim nächsten Laden)"},//$NON-NLS-1$

        { "ppDrawingProxyGraphics-NAME[ACTION]", "Zeige Proxy-Grafik an" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppDrawingProxyGraphics-MNEMO[ACTION]", "P" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppDrawingProxyGraphics-TTT[ACTION]", "Entitys mit unbekanntem Typ kö" + //$NON-NLS-1$ //$NON-NLS-2$
                                                   "nenn u.U. Proxy-Grafik definieren, die sich anzeigen lässt."},//$NON-NLS-1$

        { "ppHandlingInvisibility-NAME[ACTION]", "Unsichtbarkeit unterstützen?" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppHandlingInvisibility-MNEMO[ACTION]", "U" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppHandlingInvisibility-TTT[ACTION]", "Entities " + //$NON-NLS-1$ //$NON-NLS-2$
                                                   "können unsichtbar sein. Sie werden ignoriert, wenn dies ausgeschaltet ist."},//$NON-NLS-1$

        { "ppDrawableSkipSize-NAME[ACTION]", "Zeichne keine Entities kleiner als diese Größe (0 = zeichne alles)" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppDrawableSkipSize-MNEMO[ACTION]", "g" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppDrawableSkipSize-TTT[ACTION]", "Falls ungleich 0 werden Entities kleiner " + //$NON-NLS-1$ //$NON-NLS-2$
                                               "als die angegebene Größe in Pixeln nicht gezeichnet"},//$NON-NLS-1$

        { "ppTextSkipHeight-NAME[ACTION]", "Zeichne Texte kleiner als diese Größe als Rechteck (0 = zeichne Texte immer)" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppTextSkipHeight-MNEMO[ACTION]", "t" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppTextSkipHeight-TTT[ACTION]", "Falls ungleich 0 werden Texte kleiner " + //$NON-NLS-1$ //$NON-NLS-2$
                                             "als die angegebene Größe als Rechteck gezeichnet"},//$NON-NLS-1$

        { "ppTTFAntialising-NAME[ACTION]", "Zeichne TTF-Texte mit Kantenglättung" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppTTFAntialising-MNEMO[ACTION]", "k" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppTTFAntialising-TTT[ACTION]", "Falls gesetzt werden TTF-Texte mit " + //$NON-NLS-1$ //$NON-NLS-2$
                                             "Kantenglättung (anti-aliased) gezeichnet (hübscher aber langsamer)"},//$NON-NLS-1$

        { "ppBgColor-NAME[ACTION]", "Hintergrundfarbe" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppBgColor-TTT[ACTION]", "Bestimmt die Hintergrundfarbe in den Modellansichten" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "ppFontCacheDir-NAME[ACTION]", "Lokaler Font-Cache" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppFontCacheDir-TTT[ACTION]", "Lokales Verzeichnis wo Fonts, die aus " + //$NON-NLS-1$ //$NON-NLS-2$
                                             "dem Internet geladen wurden, gespeichert werden"},//$NON-NLS-1$

        { "ppLocalFontDirs-NAME[ACTION]", "Lokale Font-Verzeichnisse" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppLocalFontDirs-TTT[ACTION]", "URLs von Font-Verzeichnissen mit " + //$NON-NLS-1$ //$NON-NLS-2$
                                            "SHX- oder DVFT-Fonts, die auf dem lokalen Computer oder im lokalen Netz liegen"}, //$NON-NLS-1$

        { "ppRemoteFontDirs-NAME[ACTION]", "Entfernte Font-Verzeichnisse" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppRemoteFontDirs-TTT[ACTION]", "URLs von Font-Verzeichnissen mit " + //$NON-NLS-1$ //$NON-NLS-2$
                                             "SHX- oder DVFT-Fonts, die im Internet liegen"},//$NON-NLS-1$

        { "ppAdditionalLibs-NAME[ACTION]", "Erweiterungsbibiliotheken," }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppAdditionalLibs-TTT[ACTION]", "URLs von Verzeichnissen oder JAR-Dateien, die " + //$NON-NLS-1$ //$NON-NLS-2$
                                             "während des Startens geladen werden (benötigt Neustart)"},//$NON-NLS-1$
        { "ppAdditionalLibs#diTitle", "JAR-Datei oder Class-Verzeichnis bearbeiten" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppAdditionalLibs#diLabel-NAME[ACTION]", "JAR-Datei oder Class-Verzeichnis:" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "ppAdditionalLibs#diButton-NAME[ACTION]", "..." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "ppAdditionalLibs#diButton-TTT[ACTION]", "Auswählen einer JAR-Datei oder eines Klassenverzeichnisses" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "ppAdditionalLibs#diFilter", "*.jar" }, //$NON-NLS-1$ //$NON-NLS-2$


        { "ppDefaultFont-NAME[ACTION]", "Default-Font" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppDefaultFont-TTT[ACTION]", "Font, der eingesetzt wird, " + //$NON-NLS-1$ //$NON-NLS-2$
                                          "wenn ein referenzierter Font nicht gefunden wird."},//$NON-NLS-1$

        { "ppDefaultBigFont-NAME[ACTION]", "Default-Bigfont" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppDefaultBigFont-TTT[ACTION]", "Font, der eingesetzt wird, " + //$NON-NLS-1$ //$NON-NLS-2$
                                             "wenn ein referenzierter Bigfont nicht gefunden wird."},//$NON-NLS-1$

        { "ppLayerWithColorBubbles-NAME[ACTION]", "Layerfarben anzeigen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppLayerWithColorBubbles-TTT[ACTION]", "Zeigt zu jedem Layer eine kleine Blase mit der Layerfarbe an" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppLayerWithColorValues-NAME[ACTION]", "Farbwerte anzeigen (nur wenn Farben angezeigt werden)" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppLayerWithColorValues-TTT[ACTION]", "Zeigt zusätzlich den Farbwert jedes Layers an" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "ppCheckUpdate-NAME[ACTION]", "Beim Programmstart nach Updates suchen?" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppCheckUpdate-TTT[ACTION]", "Wenn ausgewählt wird beim Programmstart " + //$NON-NLS-1$ //$NON-NLS-2$
                                              "nach Updates geschaut (benötigt Internetzugang)"},//$NON-NLS-1$

        { "ppAutoUpdate-NAME[ACTION]", "Sollen neue Versionen dann automatisch installiert werden?" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppAutoUpdate-TTT[ACTION]", "Nur wenn Suchen nach Updates aktiv ist: dann " + //$NON-NLS-1$ //$NON-NLS-2$
                                              "werden neue Versionen ohne Nachfrage installiert"},//$NON-NLS-1$

        { "ppErrorRecover-NAME[ACTION]", "Nach Fehler fragen, ob weitergeladen werden soll?" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppErrorRecover-TTT[ACTION]", "Zeigt einen Dialog, der erlaubt, Fehlerberichte zu senden und weiterzuladen" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "ppRestart-NAME[ACTION]", "Viewer mit verbesserten Speichereinstellungen neu starten?" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppRestart-TTT[ACTION]", "Mit dieser Einstellung startet der " + //$NON-NLS-1$ //$NON-NLS-2$
                                              "Viewer etwas langsamer, aber hat während der " + //$NON-NLS-1$ //$NON-NLS-2$
                                              "Laufzeit mehr Speicher zur Verfügung."},//$NON-NLS-1$

        { "ppFilePreview-NAME[ACTION]", "Sollen Vorschaubilder im Datei-Dialog angezeigt werden?" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppFilePreview-TTT[ACTION]", "Zeigt Vorschaubilder für DXF-Dateien an, " + //$NON-NLS-1$ //$NON-NLS-2$
                                              "benötigt aber u.U. temporär recht viel Speicher."},//$NON-NLS-1$

        { "ppFilePreviewMaxSize-NAME[ACTION]", "Maximalgröße von Dateien für Vorschau (in kBytes, 0 zum Ignorieren)" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppFilePreviewMaxSize-TTT[ACTION]", "Definiert die maximale Größe von Dateien, für die Vorschauen erzeugt werden."}, //$NON-NLS-1$

        // some categories
        { "pgViewColors-NAME[ACTION]", "Farben" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "pgViewMisc-NAME[ACTION]", "Diverses" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "pgViewCS-NAME[ACTION]", "Koordinatensystemanzeige (nur 3D)" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "pgViewModel-NAME[ACTION]", "Modell" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "pgViewModel-TTT[ACTION]", "Einstellungen für das interne Modell, das aus der Zeichnungs-Datei generiert wird" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "pgView-NAME[ACTION]", "Ansicht" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "pgView-TTT[ACTION]", "Einstellungen, die die Ansicht beeinflussen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "pgFonts-NAME[ACTION]", "Fonts" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "pgFonts-TTT[ACTION]", "Einstellungen, die bestimmen, wo Fonts und Shapes gesucht werden" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "pgLayerSettings-NAME[ACTION]", "Layer" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "pgLayerSettings-TTT[ACTION]", "Einstellungen für die Layerauswahl" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "pgUpdate-NAME[ACTION]", "Automatische Updates" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "pgUpdate-TTT[ACTION]", "Einstellungen für das automatische Update" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "pgMisc-NAME[ACTION]", "Verschiedenes" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "pgMisc-TTT[ACTION]", "Weitere Einstellungen" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "enCsSW-NAME[ACTION]", "Südwest" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "enCsSE-NAME[ACTION]", "Südost" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "enCsNE-NAME[ACTION]", "Nordost" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "enCsNW-NAME[ACTION]", "Nordwest" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppCsPos-NAME[ACTION]", "Koordinatensystem-Position" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppCsPos-MNEMO[ACTION]", "P" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppCsPos-TTT[ACTION]", "Position des Koordinatensystems im Ansichtsfenster" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "enDrawNoReduce-NAME[ACTION]", "Nicht reduziert" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "enDrawStaticallyReduced-NAME[ACTION]", "Statisch" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "enDrawDynamicallyReduced-NAME[ACTION]", "Dynamisch" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppReducedDrawingMode-NAME[ACTION]", "Reduzierter Zeichenmodus" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppReducedDrawingMode-MNEMO[ACTION]", "R" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppReducedDrawingMode-TTT[ACTION]", "Modus in dem das Modell während einer Bewegung gezeichnet wird" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "ppModelLines-NAME[ACTION]", "Maximale Anzahl von Linien während einer statisch reduzierten Bewegung" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppModelLines-TTT[ACTION]", "Gibt die maximale Anzahl von Linien an, die während einer statisch reduzierten Bewegung gezeichnet werden" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppModelObjects-NAME[ACTION]", "Maximale Anzahl von Objekten während einer dynamisch reduzierten Bewegung" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppModelObjects-TTT[ACTION]", "Gibt die maximale Anzahl von Objekten an, die während einer dynamisch reduzierten Bewegung gezeichnet werden" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppPreviewLines-NAME[ACTION]", "Maximale Anzahl von Linien in der Druck- bzw. Speichervorschau" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppPreviewLines-TTT[ACTION]", "Gibt die maximale Anzahl von Linien an, die während in der Druckvorschau gezeichnet werden" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "ppProxy-NAME[ACTION]", "HTTP Proxy" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppProxy-TTT[ACTION]", "Einstellungen, die den Zugriff auf das Internet beeinflussen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppProxy-USED-NAME[ACTION]", "Proxy für HTTP-Verbindungen benutzen" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppProxy-USED-TTT[ACTION]", "Ob ein Proxy für Verbindungen in das Internet notwendig ist" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppProxy-HOST-NAME[ACTION]", "Host-Name des Proxy-Rechners" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppProxy-HOST-TTT[ACTION]", "Host-Name des Rechners, der als Proxy fungiert" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppProxy-PORT-NAME[ACTION]", "Portnummer des Proxys" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppProxy-PORT-TTT[ACTION]", "Proxy-Portnummer des Rechners, der als Proxy fungiert" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppCodePage-NAME[ACTION]", "Standard-Zeichenkodierung" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppCodePage-TTT[ACTION]", "Zeichenkodierung für DXF-Dateien, die keine eigene definieren" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "ppRecentFiles-NAME[ACTION]", "Vorige Dateien" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppRecentFiles-MNEMO[ACTION]", "V" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppRecentFiles-TTT[ACTION]", "Bietet eine Auswahl zuletzt geladener Dateien" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "ppInvertWheel-NAME[ACTION]", "Mausrad invertieren" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppInvertWheel-TTT[ACTION]", "Falls gesetzt wird das Modell kleiner beim Rollen " + //$NON-NLS-1$ //$NON-NLS-2$
                                          "des Rades zum Körper" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "ppMaxAnimationDuration-NAME[ACTION]", "Maximale Dauer von Animationen in Millisekunden" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ppMaxAnimationDuration-TTT[ACTION]", "Setzt die für Animationen verwendete Zeit. Der Wert 0 unterbindet Animationen." }, //$NON-NLS-1$ //$NON-NLS-2$

        { "ppFileFilterNr-NAME[ACTION]", "Nummer des verwendeten Dateifilters im Öffnen-Dialog" }, //$NON-NLS-1$ //$NON-NLS-2$

        // help file
        { "fileHelpText", "dxfhelp_de.txt" }, //$NON-NLS-1$ //$NON-NLS-2$

        // file filter names
        { "nmDxfFiles", "DXF-Dateien" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "nmDwgFiles", "DWG-Dateien" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "nmDxfShxFiles", "DWG, DXF- und SHX-Dateien" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "nmPackedDxfFiles", "DWG, DXF-Dateien (auch gepackt)" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "nmPackedDxfShxFiles", "DWG; DXF- and SHX-Dateien (auch gepackt)" }, //$NON-NLS-1$ //$NON-NLS-2$

        // the messages for the "download Version" dialog
        { "versionDownloadTitle", "Neue Version %0" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "versionDownloadInfo", "Es ist eine neue Vekto-Viewer-Version %0 verfügbar (installiert: %1)." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "versionDownloadQuestion", "Möchten Sie sie herunterladen und installieren?" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "versionDownloadAnswerYes", "Herunterladen und installieren" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "versionDownloadAnswerNo", "Nicht herunterladen" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "versionRestartTitle", "Starte Version %0" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "versionRestartInfo", "Version %0 ist jetzt installiert." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "versionRestartQuestion", "Möchten Sie den Viewer neu starten?" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "versionRestartAnswerYes", "Neu starten" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "versionRestartAnswerNo", "Nicht neu starten" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "versionNeedRestartBaseInfo", "Version %0 ist jetzt heruntergeladen und installiert." }, //$NON-NLS-1$ //$NON-NLS-2$
        { "versionNeedRestartExtInfo", "Um die neue Version auszuführen, beenden Sie den Viewer und starten Sie ihn neu." }, //$NON-NLS-1$ //$NON-NLS-2$

        { "versionInfoLoadFailure", "Information %0 kann nicht geladen werden!!\n" + //$NON-NLS-1$ //$NON-NLS-2$
                                     "Fehler: %1" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "versionUpdateNotPossibleInfo", "Automatisches Update von Version %0 auf Version %1 ist nicht möglich! " }, //$NON-NLS-1$ //$NON-NLS-2$

        // error messages
        { "versionErrorNotFound", "Fehler bei Herunterladen der neuen Version %0 von %2:\n" + //$NON-NLS-1$ //$NON-NLS-2$
                                  "%3" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "versionErrorNotIO", "Fehler bei Herunterladen der neuen Version %0 von %2:\n" + //$NON-NLS-1$ //$NON-NLS-2$
                                  "%3" }, //$NON-NLS-1$ //$NON-NLS-2$

        { "de.torrino.ac.swing.RecentFilesPanel#ttt#about", "Hier klicken öffnet einen Datei-Dialog" }, //$NON-NLS-1$ //$NON-NLS-2$
    };

    /**
     * Overrides <code>ListResourceBundle</code>.
     */
    @Override
    public Object[][] getContents() {
        // The shared static array itself is returned, not a copy. ListResourceBundle calls this
        // once, on first lookup, and copies every row into its own map. Each row must therefore be
        // a two-element array with a String key and a non-null value; a null key or value throws a
        // NullPointerException when the table is loaded. If a key appears twice, the later row
        // silently replaces the earlier one. Changes made to CONTENTS after that first lookup are
        // never seen by this bundle. Keys missing from this table are looked up in the parent
        // bundle that ResourceBundle.getBundle links in for the German locale, if there is one.
        // Because of that fallback, a missing key shows up as untranslated text rather than as an
        // error.
        return CONTENTS;
    }

}
