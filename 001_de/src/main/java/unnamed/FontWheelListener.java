/*
 * Mouse-wheel listener that, only while Ctrl is held, grows or shrinks the UI fonts by the wheel
 * rotation and refreshes the given components.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

final class FontWheelListener implements MouseWheelListener {

  final Component[] components;

  FontWheelListener(Component[] components) {
    this.components = components;
  }

  @Override
  public void mouseWheelMoved(final MouseWheelEvent e) {
    if ((e.getModifiersEx() & MouseWheelEvent.CTRL_DOWN_MASK) != 0) {
      int rot = e.getWheelRotation();
      // negative for up
      if (rot != 0) {
        // A positive rotation means the wheel moved down, so scrolling down enlarges fonts and
        // scrolling up shrinks them.
        FontSizer.adjustFontSizes(rot, components);
        for (Component c : components) {
          FontSizer.updateUiRecursively(c);
        }
      }
    }
  }

}
