package de.torrino.gimmicks.swing;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Handles dragging the edge to resize a {@link CollapsibleTabPanel}.<br>
 */
class CollapsibleMouseHandler extends MouseAdapter
{
  final CollapsibleTabbedPane tabs;
  final CollapsibleTabPanel panel;
  /**
   * Mouse button (a handle) is pressed.
   * <code>null</code> means: not pressed
   */
  private Boolean pressed;

  CollapsibleMouseHandler(final CollapsibleTabPanel panel, final CollapsibleTabbedPane tabs)
  {
    super();
    this.panel = panel;
    this.tabs = tabs;
  }

  @Override
  public void mousePressed(final MouseEvent e)
  {
    if (e.getButton() == MouseEvent.BUTTON1)
    {
      if (tabs.position.isOnEdge(panel, e.getPoint(), 8))
      {
        // A press within 8px of the edge arms a resize as FALSE; only a later drag sets TRUE.
        pressed = Boolean.FALSE;
        panel.updateHover(true, true);
      }
    }
  }

  @Override
  public void mouseReleased(final MouseEvent e)
  {
    // A click on the edge without dragging never resizes.
    if (Boolean.TRUE.equals(pressed) && (e.getButton() == MouseEvent.BUTTON1))
    {
      resizeTo(e.getPoint(), true);
    }
    pressed = null;
    panel.updateHover(tabs.position.isOnEdge(panel, e.getPoint(), 8), false);
  }

  @Override
  public void mouseEntered(final MouseEvent e)
  {
    mouseMoved(e);
  }

  @Override
  public void mouseMoved(final MouseEvent e)
  {
    // While a press is armed, the selected highlight stays, even when the pointer is off the edge.
    panel.updateHover(tabs.position.isOnEdge(panel, e.getPoint(), 8), pressed != null);
  }

  @Override
  public void mouseExited(final MouseEvent e)
  {
    panel.updateHover(false, pressed != null);
  }

  @Override
  public void mouseDragged(final MouseEvent e)
  {
    if (pressed != null)
    {
      pressed = Boolean.TRUE;
      resizeTo(e.getPoint(), false);
    }
  }

  /**
   * Resize the panel to the given mouse position.
   * @param pt The mouse position relative to the panel
   * @param save <code>true</code> to store the new size in the preferences
   */
  void resizeTo(final Point pt, final boolean save)
  {
    final Dimension newSize = tabs.position.computeSize(panel, pt, 8);
    // Drags may reach 90% of the parent's length minus 8, beyond the 50% cap used on the first
    // layout.
    final Dimension limitedSize = panel.limitSize(newSize, 0.9);
    panel.setPreferredSize(limitedSize);
    panel.setSize(limitedSize);
    tabs.revalidate();
    tabs.repaint();
    panel.expandedSize = tabs.position.axisLength(limitedSize.width, limitedSize.height);
    // Written only on release, not for every drag event.
    if (save && (panel.preferences != null)) {
        panel.savePreferences(panel.preferences);
    }
  }
}
