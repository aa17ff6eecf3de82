package de.torrino.ac.view.standard.spatial;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import unnamed.MouseHandler;

/**
 * Forwards mouse events to the owning ProjectionView,
 * wheel events to its snap handler.
 * <p/>
 *
 */
class CanvasMouseForwarder implements MouseHandler
{
    final ProjectionView view;

    /**
     * Forwarder for the given view.
     * @param view the view receiving the events
     */
    CanvasMouseForwarder(ProjectionView view)
    {
        this.view = view;
    }

    @Override
    public void mouseClicked(MouseEvent event)
    {
        view.mouseClicked(event);
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
        view.mousePressed(event);
    }

    @Override
    public void mouseReleased(MouseEvent event)
    {
        view.mouseReleased(event);
    }

    @Override
    public void mouseEntered(MouseEvent event)
    {
        view.mouseEntered(event);
    }

    @Override
    public void mouseExited(MouseEvent event)
    {
        view.mouseExited(event);
    }

    @Override
    public void mouseDragged(MouseEvent event)
    {
        view.mouseDragged(event);
    }

    @Override
    public void mouseMoved(MouseEvent event)
    {
        view.mouseMoved(event);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent event)
    {
        // Wheel events bypass the view and go to its snap handler. All other mouse events are
        // forwarded to the view unchanged.
        view.wheelZoom.mouseWheelMoved(event);
    }
}
