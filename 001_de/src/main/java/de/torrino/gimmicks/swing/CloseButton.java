package de.torrino.gimmicks.swing;

import de.torrino.i18n.I18n;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * The button to close a tab.
 */
class CloseButton extends JButton {
  private boolean hovered;

  /**
   * Create the close button.
   */
  public CloseButton() {
    super();
    // The empty updateUI override means JButton's constructor installs no UI, so this call is what
    // gives the button one.
    setUI(new BasicButtonUI());
    setPreferredSize(new Dimension(15,15));

    setToolTipText(I18n.getString("btCloseTab-TTT[ACTION]"));
    // Clicking the cross does not take keyboard focus from the tab content.
    setFocusable(false);
    setBorder(null);
    setContentAreaFilled(false);
    addMouseListener(StyledTabbedPane.tabCloseListener);
  }

  public void setHovered(boolean hovered) {
    // Repaints only on a real change, so repeated enter or exit events cost nothing.
    if (hovered != this.hovered) {
      this.hovered = hovered;
      repaint();
    }
  }

  /**
   * Paint an "X" with some hover effect.
   * @param gr The graphics context
   */
  @Override
  protected void paintComponent(Graphics gr) {
    super.paintComponent(gr);
    Graphics2D g2 = (Graphics2D) gr.create();
    try {
      final boolean isPressed = getModel().isPressed();
      final int w = getWidth();
      final int h = getHeight();
      // Inset on every side: the hover square covers w-4 by h-4.
      final int BD = 2;  // border width
      if (hovered) {
        // draw the cross on colored button

        // background color
        g2.setColor(StyledTabbedPane.accentColor);
        g2.fillRect(BD, BD, w-BD-BD, h-BD-BD);

        // top and left border
        g2.setColor(isPressed ? StyledTabbedPane.darkAccentColor : StyledTabbedPane.lightAccentColor);
        g2.drawLine(BD, BD, w-BD-1, BD);
        g2.drawLine(BD, BD+1, BD, h-BD-1);

        // bottom and right border
        g2.setColor(isPressed ? StyledTabbedPane.lightAccentColor : StyledTabbedPane.darkAccentColor);
        g2.drawLine(BD+1, h-BD-1, w-BD-1, h-BD-1);
        g2.drawLine(w-BD-1, BD+1, w-BD-1, h-BD-2);

        // finally the cross in the text color
        g2.setColor(StyledTabbedPane.tabTextColor);
      } else {
        // draw the cross in normal color
        g2.setColor(getForeground());
      }
      g2.setStroke(StyledTabbedPane.tabStroke);
      g2.setRenderingHint(
          RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);
      final int THICK = 1;
      // Cross length: at the preferred 15x15, 15-8-1 = 6, so both strokes run from 4 to 10 on each
      // axis.
      final int light = Math.min(w, h)-8-THICK;
      // Below 10px in either dimension the length is not positive and no cross is drawn.
      if (light > 0) {
        g2.drawLine((w- light)/2, (h- light)/2, (w+ light)/2, (h+ light)/2);
        g2.drawLine((w+ light)/2, (h- light)/2, (w- light)/2, (h+ light)/2);
      }
    }
    finally {
      g2.dispose();
    }
  }

  /**
   * Do not do anything.<br>
   * We do our own painting, only with visual feedback when hovered.<br>
   */
  @Override
  public void updateUI() { }
}
