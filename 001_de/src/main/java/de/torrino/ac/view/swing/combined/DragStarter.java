/*
 * Starts a drag from the tab pane when a gesture is recognized. Shift chooses an image instead of
 * a file, and no drag starts when the pane offers no data.
 */
package de.torrino.ac.view.swing.combined;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;

class DragStarter implements DragGestureListener {
    final CombiTabbedPane tabbedPane;

    DragStarter(CombiTabbedPane j) {
        super();
        this.tabbedPane = j;
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent evt) {
        // The modifier state is read from the event that triggered the gesture.
        final boolean asImage = evt.getTriggerEvent().isShiftDown();
        final Transferable transferable =
          tabbedPane.createTransferable(asImage);

        if (transferable != null) {
          // The drag offers the recognizer's actions: only a copy of the file, a move (Shift) of
          // the image.
          final DragGestureRecognizer recognizer = evt.getSourceAsDragGestureRecognizer();
          recognizer.setSourceActions(asImage ? DnDConstants.ACTION_COPY_OR_MOVE : DnDConstants.ACTION_COPY);
          try {
            evt.startDrag(
              null,
              transferable,
              new DragEndAdapter(this));
          } finally {
            // Restores both actions even if startDrag throws, so the next gesture is again
            // recognized as registered in CombiTabbedPane.
            recognizer.setSourceActions(DnDConstants.ACTION_COPY_OR_MOVE);
          }
        }
    }
}
