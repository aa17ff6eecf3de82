/*
 * Supplies German texts for the same dialog keys as DialogsResourceBundle, through
 * ListResourceBundle's getContents hook. Only the second element of each pair is translated; for
 * example, "Cancel-NAME[ACTION]" yields "Abbruch" instead of "Cancel". The class extends
 * ListResourceBundle directly, so a key not listed here is not answered by this table. Such a
 * lookup goes on to whatever parent ResourceBundle.getBundle has linked.
 */
package de.torrino.ac.swing.dialogs;

import java.util.ListResourceBundle;

/**
 * Under the usual getBundle naming, the _de suffix selects this class for German locales, and the
 * base table is consulted only as a parent for keys not listed here.
 */
public class DialogsResourceBundle_de extends ListResourceBundle {
  /**
   * Rows are {key, text} pairs, and ListResourceBundle rejects a null key or value with a
   * NullPointerException. Keys must match the base table character for character, or lookups with
   * the base key miss this translation. The "Format Footnote", "errSecurity" and dl2large texts
   * keep their %0 so the same formatting call can fill them. The btDetails tooltip begins with
   * <html> and contains <br/>, so Swing renders it as HTML on two lines. The umlauts are written
   * directly into string literals, so the source must be compiled with the encoding it is saved
   * in.
   */
  static private final Object[][] contents = {

      {"Ok-NAME[ACTION]","Ok"},
      {"Cancel-NAME[ACTION]", "Abbruch"},
      {"Add-NAME[ACTION]","Hinzufügen"},
      {"Delete-NAME[ACTION]","Löschen"},
      {"Change-NAME[ACTION]","Ändern"},
      {"Up-NAME[ACTION]","Nach oben"},
      {"Down-NAME[ACTION]","Nach unten"},
      {"Save as Postscript","Ausgeben als PostScript"},
      {"Save as PDF","Speichern als PDF"},
      {"Save as SVG","Speichern als SVG"},
      {"Save to file:-NAME[ACTION]" ,"Sichern in Datei:"},
      {"Select...-NAME[ACTION]" ,"Auswählen..."},
      {"Select output file","Ausgabedatei auswählen"},
      {"Pipe to command:-NAME[ACTION]" ,"Ausgeben in Kommando:"},
      {"Select command","Kommando auswählen"},
      {"rotate image-NAME[ACTION]" ,"Bild drehen"},
      {"paint monochrome-NAME[ACTION]" ,"einfarbig ausgeben"},

      {"Paper format:-NAME[ACTION]" ,"Papierformat (*):"},
      {"Format Footnote" ,
          "\n" +
          "(*) Dies ist das Format, das der Drucker ausgibt. Fast alle Drucker benutzen nur Hochformate!\n" +
          "     Zum Drehen der Ausgabe benutzen Sie bitte die Option \"%0\"."},
      {"Paper width:-NAME[ACTION]" ,"Papierbreite:"},
      {"Paper height:-NAME[ACTION]" ,"Papierhöhe:"},
      {"Left margin:-NAME[ACTION]" ,"Linker Rand:"},
      {"Right margin:-NAME[ACTION]" ,"Rechter Rand:"},
      {"Top margin:-NAME[ACTION]" ,"Oberer Rand:"},
      {"Bottom margin:-NAME[ACTION]" ,"Unterer Rand:"},
      {"Horizontal alignment:-NAME[ACTION]" ,"Horizontale Ausrichtung:"},
      {"Vertical alignment:-NAME[ACTION]" ,"Vertikale Ausrichtung:"},

      {"ReadErrorDialog.title", "Lesefehler"},
      {"ReadErrorDialog.intro", "Entschuldigung, aber beim Lesen ist der folgende Fehler aufgetreten:"},
      {"ReadErrorDialog.request", "<p>Falls irgendmöglich senden Sie bitte einen Fehlerbericht." +
          " Sie können dies tun, indem Sie unten auf <b>Details...</b> drücken. Der Fehlerbericht" +
          " würde einen kleinen Ausschnitt ihrer Datei enthalten. Es wird nichts gesendet, wenn" +
          " Sie dies nicht wollen. Senden benötigt einen Internetzugang.</p>"},
      {"ReadErrorDialog.analysis", "Empfehlungen"},
      {"ReadErrorDialog.recommendCont", "Datei weiter laden?"},
      {"ReadErrorDialog.risks", "Vertrauliche Daten, die im Fehlerbericht vorhanden sein können"},
      {"ReadErrorDialog.noRisk", "Es wurde kein Risiko gefundne, dass vertrauliche Daten gesendet werden können."},
      {"ReadErrorDialog.lowRisk", "Es gibt ein <b>geringes Risiko</b>, dass vertrauliche Daten gesendet werden können."},
      {"ReadErrorDialog.highRisk", "Es gibt ein <b>hohes Risiko</b>, dass vertrauliche Daten gesendet werden können."},
      {"ReadErrorDialog.neverAgain-NAME[ACTION]", "Diesen Dialog niemals wieder anzeigen!"},
      {"ReadErrorDialog.btDetails-NAME[ACTION]", "Details..."},
      {"ReadErrorDialog.btDetails-TTT[ACTION]", "<html>Zeigt einen weiteren Dialog mit detaillierten Angaben zu den Daten,<br/>die gesendet werden, falls Sie sich dazu entschließen"},
      {"ReadErrorDialog.btContinue-NAME[ACTION]", "Laden fortsetzen"},
      {"ReadErrorDialog.btContinue-TTT[ACTION]", "Fehler ignorieren und das Laden der Datei fortsetzen"},
      {"ReadErrorDialog.btCancel-NAME[ACTION]", "Laden beenden"},
      {"ReadErrorDialog.btCancel-TTT[ACTION]", "Dies bricht das Laden der Datei ab"},
      {"ReadErrorDialog..dl2large.title", "Zu viele Daten"},
      {"ReadErrorDialog..dl2large.msg", "Entschuldigung! Der Umfang an zu sendenden Daten (%0) ist zu umfangreich."},

      {"Left" ,"Links"},
      {"Center" ,"Mittig"},
      {"Right" ,"Rechts"},
      {"Top" ,"Oben"},
      {"Bottom" ,"Unten"},

      {"user defined" ,"Benutzerdefiniert"},

      {"Letter/US (portrait)" ,"Letter/US (Hochformat)"},
      {"Letter/US (landscape)" ,"Letter/US (Querformat)"},

      {"Legal/US (portrait)" ,"Legal/US (Hochformat)"},
      {"Legal/US (landscape)" ,"Legal/US (Querformat)"},

      {"Executive/US (portrait)" ,"Executive/US (Hochformat)"},
      {"Executive/US (landscape)" ,"Executive/US (Querformat)"},

      {"Tabloid/US (portrait)" ,"Tabloid/US (Hochformat)"},
      {"Tabloid/US (landscape)" ,"Tabloid/US (Querformat)"},

      {"A4 (portrait)" ,"A4 (Hochformat)"},
      {"A4 (landscape)" ,"A4 (Querformat)"},

      {"A3 (portrait)" ,"A3 (Hochformat)"},
      {"A3 (landscape)" ,"A3 (Querformat)"},

      {"A2 (portrait)" ,"A2 (Hochformat)"},
      {"A2 (landscape)" ,"A2 (Querformat)"},

      {"A1 (portrait)" ,"A1 (Hochformat)"},
      {"A1 (landscape)" ,"A1 (Querformat)"},

      {"A0 (portrait)" ,"A0 (Hochformat)"},
      {"A0 (landscape)" ,"A0 (Querformat)"},

      {"B5 (portrait)" ,"B5 (Hochformat)"},
      {"B5 (landscape)" ,"B5 (Querformat)"},

      {"B4 (portrait)" ,"B4 (Hochformat)"},
      {"B4 (landscape)" ,"B4 (Querformat)"},

      {"B3 (portrait)" ,"B3 (Hochformat)"},
      {"B3 (landscape)" ,"B3 (Querformat)"},

      {"B2 (portrait)" ,"B2 (Hochformat)"},
      {"B2 (landscape)" ,"B2 (Querformat)"},

      {"B1 (portrait)" ,"B1 (Hochformat)"},
      {"B1 (landscape)" ,"B1 (Querformat)"},

      {"B0 (portrait)" ,"B0 (Hochformat)"},
      {"B0 (landscape)" ,"B0 (Querformat)"},
      {"errSecurity","Abbruch durch Sicherheitseinschränkung: %0"},
      {"titleSecurity", "Sicherheitsproblem"}
  };

  /**
   * Liefert alle Schlüssel und Texte in einem Bedarfsarray.
   *
   * @return Array mit Texten
   */
  public Object[][] getContents() {
    // Hands ListResourceBundle the static table itself; every call returns the same array, shared
    // by all instances.
    return contents;
  }
}
