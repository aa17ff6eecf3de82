/*
 * Supplies the English message texts as key/value pairs to java.util.ResourceBundle. As the base
 * bundle of this family, it is where lookups end up when a language bundle lacks a key. %0, %1 and
 * %2 mark where values are inserted.
 */
package de.torrino.autocad;

import java.util.ListResourceBundle;

/**
 * The default autocad language resource-bundle (ENGLISH).
 */
public class AcResourceBundle extends ListResourceBundle {

  /**
   * Each row is {key, text}. The language bundles reuse these keys, so renaming a key here breaks
   * their lookups.
   */
  private static final Object[][] contents = {
      {"msgReadDuration", "Loading took %0 ms."},
      {"msgConvDuration", "Conversion took %0 ms."},
      {"msgStartingConv", "Starting conversion into internal model"},
      {"msgFinishedConv", "Conversion successfully finished."},
      {"askDirectBlockNesting", "<html>%0 inserts itself via %2.<br/>Remove inserting entity?"},
      {"askIndirectBlockNesting", "<html>%0 inserted via %2 creates infinite loop.<br/>Remove inserting entity?"},
      {"msgRemovedNestedInsertion", "Removed insertion %0 of block \"%2\" to avoid infinite block insertion loop!"},
      {"askMissingFontInsert", "<html>Text style '%0' does not have a font, but should use true type font '%2'.<br/>Set this font?"},
      {"msgInsertedMissingFont", "Font of text style '%0' set to '%1'."},
      {"msgAutoRepairedNothing", "Automatic repair found no problems."},
      {"msgAutoRepairedIssues", "Automatically repaired %0 problems. "},
      {"msgAutoRepaired1Issue", "Automatically repaired one problem. "}
  };

  /**
   * ListResourceBundle reads this array to build its key table. The same static array is returned
   * on every call.
   */
  @Override
  public Object[][] getContents() {
    return contents;
  }
}
