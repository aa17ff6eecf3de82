/*
 * Opens a save-style file chooser that starts near the path in the dialog's pipe field, and writes
 * the chosen file's full path back into that field.
 */
package de.torrino.ac.swing.dialogs;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

import de.torrino.i18n.I18n;

class BrowseActionListener implements ActionListener {

   final Frame frame;
   
   final OutputTargetDialog dialog;
   
   BrowseActionListener(OutputTargetDialog dialog, Frame frame) {
      this.dialog = dialog;
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent e) {
      JFileChooser fc = new JFileChooser();
      fc.setDialogTitle(I18n.getString("Select command"));
      String fileName = dialog.pipeField.getText();
      // A blank field keeps the chooser's default directory; for a bare file name getParentFile is
      // null, which the chooser also treats as its default directory.
      if (!"".equals(fileName.trim())) {
         File file = new File(fileName);
         fc.setCurrentDirectory(file.getParentFile());
      }
      // Cancelling or closing the chooser leaves the pipe field unchanged.
      if (fc.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
         File choice = fc.getSelectedFile();
         dialog.pipeField.setText(choice.getPath());
      }
   }
}
