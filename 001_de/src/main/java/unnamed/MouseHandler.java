/*
 * Combines the three AWT mouse listener interfaces into one type.
 */
package unnamed;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

public interface MouseHandler extends MouseListener, MouseMotionListener, MouseWheelListener {
}
