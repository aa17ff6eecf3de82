/*
 * Empties the search field when Escape is typed. The caret move this causes can then update the
 * search term through the field's caret listener.
 */
package de.torrino.ac.view.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

class EscapeKeyClearer extends KeyAdapter {

  EscapeKeyClearer(final TextSearchBar owner, final JTextField field) {
    this.owner = owner;
    this.field = field;
  }

  @Override
  public void keyTyped(final KeyEvent e) {
    if (e.getKeyChar() == '\u001b') {
      field.setText("");
    }
  }

  final TextSearchBar owner;
  final JTextField field;
}
