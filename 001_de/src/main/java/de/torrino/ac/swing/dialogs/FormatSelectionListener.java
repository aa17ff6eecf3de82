/*
 * Reacts to a new paper format choice by looking the selected key up in the panel's format map and
 * updating the size fields and the settings' paper.
 */
package de.torrino.ac.swing.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import unnamed.Paper;

class FormatSelectionListener implements ItemListener {

   final PrintSettings settings;
   
   final PageSetupPanel panel;
   
   FormatSelectionListener(PageSetupPanel panel, PrintSettings settings) {
      this.panel = panel;
      this.settings = settings;
   }

   public void itemStateChanged(ItemEvent evt) {
      PaperChoice pc = panel.formats.get(panel.formatCombo.getSelectedKey());
      // The user-defined entry is the one whose paperFormat is null.
      boolean userDefined = pc.paperFormat == null;
      if (!userDefined) {
         panel.widthField.setValue(pc.paperFormat.getWidth());
         panel.heightField.setValue(pc.paperFormat.getHeight());
         // Margins are taken from the settings, so picking a format replaces the size but keeps
         // all four margins.
         settings.setPaperFormat(new Paper(pc.paperFormat,
                                                      settings.getLeftMargin(),
                                                      settings.getRightMargin(),
                                                      settings.getTopMargin(),
                                                      settings.getBottomMargin()));
      }
      // Width and height are editable only for the user-defined entry; a predefined format fixes
      // them.
      panel.widthField.setEnabled(userDefined);
      panel.heightField.setEnabled(userDefined);
   }
}
