/*
 * Runs on the event thread, queued by MemoryIndicator.showBalloon, and builds a rounded white
 * balloon tip from the indicator and its balloonOwner.
 */
package de.torrino.ac.view.swing;

import java.awt.Color;

import javax.swing.Timer;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.RoundedBalloonStyle;

class BalloonShowTask implements Runnable {
  final MemoryIndicator indicator;

  BalloonShowTask(MemoryIndicator indicator) {
    this.indicator = indicator;
  }

  public void run() {
    RoundedBalloonStyle border = new RoundedBalloonStyle(5, 5, Color.white, Color.black);
    BalloonTip fc = new BalloonTip(indicator, indicator.balloonOwner,
                                                     border, true);
    // A timer that fades the tip in again and again is started only when balloonShownBefore was
    // loaded as true.
    if (indicator.balloonShownBefore) {
      // fade in every 5 seconds
      Timer t = new Timer(5000, new BalloonTimerListener(this, fc));
      // first fade in after 10 seconds
      t.setInitialDelay(10000);
      t.start();
    }
  }
}
