/*
 * Declares separate handlers for press, release, click, enter, exit, move and drag events, on top
 * of the TimedItem contract.
 */
package de.torrino.ac.view.swing;

import java.awt.event.MouseEvent;

public interface MouseEventHandler extends TimedItem {

  void handlePressed(MouseEvent evt);

  void handleReleased(MouseEvent evt);

  void handleClicked(MouseEvent evt);

  void handleEntered(MouseEvent evt);

  void handleExited(MouseEvent evt);

  void handleMoved(MouseEvent evt);

  void handleDragged(MouseEvent evt);


}
