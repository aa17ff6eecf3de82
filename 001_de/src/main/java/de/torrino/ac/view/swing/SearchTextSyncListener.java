/*
 * On each caret movement, copies the field text into the search bar as the new term when it
 * differs from the current one, so typing updates the search.
 */
package de.torrino.ac.view.swing;

import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class SearchTextSyncListener implements CaretListener {

  SearchTextSyncListener(final TextSearchBar owner, final JTextField tf) {
    this.owner = owner;
    this.field = tf;
  }

  @Override
  public void caretUpdate(final CaretEvent e) {
    final String s = field.getText();
    if (!s.equals(owner.searchText)) {
      owner.setSearchText(s);
    }
  }

  final TextSearchBar owner;
  final JTextField field;
}
