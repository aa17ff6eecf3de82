/*
 * Mouse listener that sets a close button's hover state on when the pointer enters and clears it
 * when the pointer leaves. Events from any other component type are ignored.
 */
package de.torrino.gimmicks.swing;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Redraws a {@link de.torrino.gimmicks.swing.CloseButton} on hover/leave.
 */
final class CloseButtonHoverListener extends MouseAdapter
{

  @Override
  public void mouseEntered(MouseEvent e)
  {
    Component c = e.getComponent();
    if (c instanceof CloseButton)
    {
      ((CloseButton)c).setHovered(true);
    }
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
    Component c = e.getComponent();
    if (c instanceof CloseButton)
    {
      ((CloseButton)c).setHovered(false);
    }
  }
}
