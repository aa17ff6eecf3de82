/*
 * Declares one handler per mouse event kind, each given the view; MouseDispatcher stops passing an
 * event along as soon as a handler returns true.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public interface MouseInteraction {

    boolean onPress(MouseEvent e, DrawingView view);

    boolean onRelease(MouseEvent e, DrawingView view);

    boolean onClick(MouseEvent e, DrawingView view);

    boolean onMove(MouseEvent e, DrawingView view);

    boolean onDrag(MouseEvent e, DrawingView view);

    boolean onEnter(MouseEvent e, DrawingView view);

    boolean onExit(MouseEvent e, DrawingView view);

    boolean onWheel(MouseWheelEvent e, DrawingView view);
}
