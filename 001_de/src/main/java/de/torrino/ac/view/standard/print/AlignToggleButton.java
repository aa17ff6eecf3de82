/*
 * Makes a square toggle button from an action: its preferred size becomes the smaller side of its
 * default size, so 30x22 becomes 22x22, with one-pixel margins.
 */
package de.torrino.ac.view.standard.print;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JToggleButton;

class AlignToggleButton extends JToggleButton {

    final PrintSettingsPanel panel;

    public AlignToggleButton(PrintSettingsPanel p, Action a) {
      super(a);
      panel = p;
      Dimension pSize = getPreferredSize();
      int m = Math.min(pSize.width, pSize.height);
      setPreferredSize(new Dimension(m, m));
      setMargin(new Insets(1, 1, 1, 1));
    }
}
