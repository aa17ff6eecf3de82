/*
 * Recomputes the search bar's matches on any property change it hears, such as a change to the
 * case or whole-word settings.
 */
package de.torrino.ac.view.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class SearchRefreshListener implements PropertyChangeListener {

  SearchRefreshListener(final TextSearchBar owner) {
    this.owner = owner;
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    owner.updateMatches();
  }

  final TextSearchBar owner;
}
