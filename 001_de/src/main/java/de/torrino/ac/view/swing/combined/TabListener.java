package de.torrino.ac.view.swing.combined;

/**
 * Listens on tab events.
 */
public interface TabListener {
  /** Gets called when the document of a tab has finished loading. */
  void onTabChanged(String newTabTitle);
}
