/*
 * Logs a debug message and asks the host to select the given match; it is queued onto the event
 * thread when stepping through matches.
 */
package de.torrino.ac.view.swing;

import de.torrino.util.debug.Debug;

class MatchSelectionTask implements Runnable {

  MatchSelectionTask(final TextSearchBar owner, final SearchMatch match) {
    this.owner = owner;
    this.match = match;
  }

  @Override
  public void run() {
    Debug.message("Next search match...");

    owner.host.selectMatch(match);
  }

  final TextSearchBar owner;
  final SearchMatch match;
}
