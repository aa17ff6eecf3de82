/*
 * Listener handed to the balloon fade-in; when it fires, it closes the balloon held by the owning
 * BalloonTimerListener.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BalloonDismissListener implements ActionListener {
  final BalloonTimerListener listener;
  BalloonDismissListener(BalloonTimerListener listener) {
    this.listener = listener;
  }
  public void actionPerformed(ActionEvent e) {
    listener.balloon.closeBalloon();
  }
}
