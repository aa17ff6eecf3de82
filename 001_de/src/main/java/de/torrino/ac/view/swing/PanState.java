/*
 * Pan tool that scrolls the view by the pointer movement between mouse events. A press saves the
 * current cursor, shows the move cursor and records the position, and each drag then scrolls by
 * the change since the last event. A release performs one last scroll step and puts the saved
 * cursor back, so lastX and lastY must be set by a press first.
 */
package de.torrino.ac.view.swing;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import unnamed.DrawingView;

class PanState extends AbstractPickTool {
    final DefaultStateFactory owner;

    PanState(DefaultStateFactory defaultStateFactory, DrawingView view, long mask, String key) {
        super(view, mask, key);
        this.owner = defaultStateFactory;
    }

    @Override
    public void handlePressed(MouseEvent event) {
        // Remember the cursor so handleReleased can restore it.
        this.cursor = this.item.currentCursor();
        this.item.applyCursor(DrawingView.MOVE_CURSOR);
        this.lastX = event.getX();
        this.lastY = event.getY();
    }

    @Override
    public void handleDragged(MouseEvent event) {
        int i = event.getX();
        int j = event.getY();
        // 506 is MouseEvent.MOUSE_DRAGGED
        boolean bool = (event.getID() != 506);
        // The view is marked busy only for real drag events, and any other event ID clears the
        // flag.
        this.item.setBusy(!bool);
        // The scroll uses the change since the previous event. For example, moving from (100,50)
        // to (110,45) scrolls by (10,-5), and the last argument is true only for non-drag events.
        this.item.scrollTo(i - this.lastX, j - this.lastY, bool);
        this.lastX = i;
        this.lastY = j;
    }

    @Override
    public void handleReleased(MouseEvent event) {
        // The release event does not have the drag ID, so this final step scrolls with the final
        // flag set and clears the busy flag.
        handleDragged(event);
        if (this.cursor != null) {
            this.item.applyCursor(this.cursor);
            this.cursor = null;
        }
    }

    @Override
    public boolean activate() {
        if (super.activate()) {
            // The status hint is shown only when the tool is enabled.
            if (this.enabled)
                this.item.setStatusText("msgMoveInfo");
            return true;
        }
        return false;
    }

    @Override
    public boolean isIndicatorVisible() {
        return false;
    }

    private Cursor cursor = null;
}
