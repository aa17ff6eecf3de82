/*
 * Routes each mouse, motion and wheel event through a list of interactions in order, stopping at
 * the first one that returns true. When none consumes the event, it goes to the handler the view
 * returns from getMouseHandler. Every event method follows this same pattern.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.LinkedList;

public class MouseDispatcher implements MouseHandler {

    /**
     * Passed to every interaction and asked for the fallback handler on each event.
     */
    private final DrawingView view;
    /**
     * Order matters: earlier interactions see each event first and can hide it from later ones and
     * from the view's handler.
     */
    private final LinkedList<MouseInteraction> interactions = new LinkedList<>();

    MouseDispatcher(DrawingView view) {
        this.view = view;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Events must not be null; this is only checked when assertions are enabled.
        assert e != null;

        // An empty list sends every event straight to the view's handler.
        for (MouseInteraction mouseInteraction : interactions) {
            if (mouseInteraction.onPress(e, view)) {
                return;
            }
        }

        // Fallback when no interaction claimed the press.
        view.getMouseHandler().mousePressed(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        assert e != null;

        for (MouseInteraction mouseInteraction : interactions) {
            if (mouseInteraction.onRelease(e, view)) {
                return;
            }
        }

        view.getMouseHandler().mouseReleased(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        assert e != null;

        for (MouseInteraction mouseInteraction : interactions) {
            if (mouseInteraction.onClick(e, view)) {
                return;
            }
        }

        view.getMouseHandler().mouseClicked(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        assert e != null;

        for (MouseInteraction mouseInteraction : interactions) {
            if (mouseInteraction.onMove(e, view)) {
                return;
            }
        }

        view.getMouseHandler().mouseMoved(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        assert e != null;

        for (MouseInteraction mouseInteraction : interactions) {
            if (mouseInteraction.onDrag(e, view)) {
                return;
            }
        }

        view.getMouseHandler().mouseDragged(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        assert e != null;

        for (MouseInteraction mouseInteraction : interactions) {
            if (mouseInteraction.onEnter(e, view)) {
                return;
            }
        }

        view.getMouseHandler().mouseEntered(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        assert e != null;

        for (MouseInteraction mouseInteraction : interactions) {
            if (mouseInteraction.onExit(e, view)) {
                return;
            }
        }

        view.getMouseHandler().mouseExited(e);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        assert e != null;

        for (MouseInteraction mouseInteraction : interactions) {
            // Wheel events use the same chain through onWheel.
            if (mouseInteraction.onWheel(e, view)) {
                return;
            }
        }

        view.getMouseHandler().mouseWheelMoved(e);
    }
}
