package de.torrino.ac.view.swing.combined;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;

class DragStarter implements DragGestureListener {
    final CombiTabbedPane tabbedPane;

    DragStarter(CombiTabbedPane j) {
        super();
        this.tabbedPane = j;
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent evt) {
        // Shift at the start of the drag picks image over file transfer.
        final Transferable transferable =
          tabbedPane.createTransferable(evt.getTriggerEvent().isShiftDown());

        // Returning without a transferable means no drag is started.
        if (transferable != null) {
          // A null cursor lets the drag source pick its default cursor.
          evt.startDrag(
            null,
            transferable,
            new DragEndAdapter(this));
        }
    }
}
