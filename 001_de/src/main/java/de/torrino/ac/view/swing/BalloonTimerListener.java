/*
 * On each Swing timer tick, fades the balloon in through FadingUtils and passes a
 * BalloonDismissListener, which closes this same balloon when the fade utility invokes it.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.utils.FadingUtils;

class BalloonTimerListener implements ActionListener {
  final BalloonTip balloon;
  final BalloonShowTask task;

  BalloonTimerListener(BalloonShowTask task, BalloonTip balloon) {
    this.task = task;
    this.balloon = balloon;
  }

  public void actionPerformed(ActionEvent e) {
    // Fade the balloon in
    FadingUtils.fadeInBalloon(balloon, new BalloonDismissListener(this), 1000, 20);
  }
}
