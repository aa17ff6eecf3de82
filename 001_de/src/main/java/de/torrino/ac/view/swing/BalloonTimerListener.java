package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import unnamed.FadeInAnimation;
import unnamed.FadingComponent;

/**
 * Fades the balloon in on each timer tick and dismisses it when the fade completes.
 */
class BalloonTimerListener implements ActionListener {
  final FadingComponent balloon;
  final BalloonShowTask task;

  BalloonTimerListener(BalloonShowTask task, FadingComponent balloon) {
    this.task = task;
    this.balloon = balloon;
  }

  /**
   * The fade takes 1000 milliseconds in 20 steps.
   */
  public void actionPerformed(ActionEvent e) {
    // Fade the balloon in
    FadeInAnimation.fadeIn(balloon, new BalloonDismissListener(this), 1000, 20);
  }
}
