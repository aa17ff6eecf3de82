/*
 * Keeps the search field and button in step with the search bar's state. A change in match count
 * enables the button and restores normal colors when there are matches. Otherwise it disables the
 * button and tints the field pink unless the term is blank. A change of term also copies it into
 * the field if it differs, recomputes the matches and applies the same styling.
 */
package de.torrino.ac.view.swing;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTextField;

class SearchFieldStyler implements PropertyChangeListener {

  SearchFieldStyler(final TextSearchBar owner, final JButton button, final JTextField field, final Color normalFg,
      final Color normalBg) {
    this.owner = owner;
    this.button = button;
    this.field = field;
    this.normalFg = normalFg;
    this.normalBg = normalBg;
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    if ("textSearchNumberMatches".equals(evt.getPropertyName())) {
      if (!owner.matches.isEmpty()) {
        button.setEnabled(true);
        field.setForeground(normalFg);
        field.setBackground(normalBg);
      }
      else {
        button.setEnabled(false);
        field.setForeground(new Color(0, 0, 0));
        // A blank term with no matches is normal, not an error, so only a nonblank term without
        // matches turns pink.
        field.setBackground(owner.searchText.trim().isEmpty()
            ? normalBg
                : new Color(255, 224, 224));
      }
    }
    else if ("textSearchText".equals(evt.getPropertyName())) {
      final String s = evt.getNewValue().toString();
      // Copying only when different avoids resetting the field while the user types, which would
      // loop back through the caret listener.
      if (!s.equals(field.getText())) {
        field.setText(s);
      }

      // The styling runs here too because updateMatches fires the count event only when the number
      // of matches changes.
      owner.updateMatches();

      if (!owner.matches.isEmpty()) {
        button.setEnabled(true);
        field.setForeground(normalFg);
        field.setBackground(normalBg);
      }
      else {
        button.setEnabled(false);
        field.setForeground(new Color(0, 0, 0));
        field.setBackground(owner.searchText.trim().isEmpty()
            ? normalBg
                : new Color(255, 224, 224));
      }
    }
  }

  final TextSearchBar owner;
  final JButton button;
  final JTextField field;
  final Color normalFg;
  final Color normalBg;
}
