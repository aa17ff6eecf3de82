package de.torrino.autocad;

import java.util.ListResourceBundle;

/**
 * The autocad language resource-bundle (GERMAN).
 */
public class AcResourceBundle_de extends ListResourceBundle {

  /**
   * The two duration texts are padded to the same width so their numbers line up when printed
   * together. "Lesen dauerte" plus eight spaces gives 21 characters, the same as "Konvertieren
   * dauerte " with its one space.
   */
  private static final Object[][] contents = {
      {"msgReadDuration", "Lesen dauerte        %0 ms."},
      {"msgConvDuration", "Konvertieren dauerte %0 ms."},
      {"msgStartingConv", "Starte Konvertieren in internes Modell"},
      {"msgFinishedConv", "Konvertieren erfolgreich abgeschlossen."},
      {"askDirectBlockNesting", "<html>%0 f\u00fcgt sich selbst ein mit %2.<br/>Einf\u00fcgung entfernen?"},
      {"askIndirectBlockNesting", "<html>Die Einf\u00fcgung von %0 \u00fcber %2 erzeugt eine unendliche Rekursion.<br/>Einf\u00fcgung entfernen?"},
      {"msgRemovedNestedInsertion", "Die Einf\u00fcgung %0 von Block \"%2\" wurde entfernt, um eine unendliche Rekursion zu vermeiden!"},
      {"askMissingFontInsert", "<html>Textstil '%0' hat keinen Font, aber sollte Font '%2' nutzen.<br/>Soll dieser Font gesetzt werden?"},
      {"msgInsertedMissingFont", "Font von Textstil '%0' wurde gesetzt zu '%1'."},
      {"msgAutoRepairedNothing", "Automatische Reparatur fand keine Probleme."},
      {"msgAutoRepairedIssues", "%0 Probleme wurden automatisch repariert. "},
      {"msgAutoRepaired1Issue", "Ein Problem wurde automatisch repariert. "}
  };

  @Override
  public Object[][] getContents() {
    return contents;
  }
}
