/*
 * Handles the drag-and-drop events for the drop targets that FileOrUrlDrop registers, turning a
 * dropped URL, file list, string or text reader into strings for a DropCallback. On drag enter it
 * asks the owner whether the flavors are acceptable. For Swing components it then stores the
 * current border in the owner's savedBorder and shows the drag border. Drop and dragExit put that
 * stored border back. A drop tries the flavors in a fixed order and passes only the first usable
 * one on, or rejects the drop.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.border.Border;

class DropListener implements DropTargetListener {

    final Component component;
    final Border dragBorder;
    final DropCallback callback;
    /**
     * Supplies the flavor test and holds savedBorder, the state shared between dragEnter and the
     * methods that restore the border.
     */
    final FileOrUrlDrop owner;

    /**
     * The callback may be null; each use in drop checks for it, so a drop is still accepted and
     * completed without notifying anyone.
     */
    DropListener(FileOrUrlDrop drop, Component c, Border b, DropCallback f) {
        owner = drop;
        component = c;
        dragBorder = b;
        callback = f;
    }

    // DropTargetListener implementation

    /**
     * Inspects the drop event and determines if data can be accepted.
     * If accepted, initiates the drop targeting feedback.
     */
    @Override
    public void dragEnter(DropTargetDragEvent evt) {
        Debug.message("FileOrUrlDrop: dragEnter event.");
        // Is drag acceptable
        if (owner.isAcceptable(evt)) {
            // Only Swing components have a border to swap; other components accept the drag
            // without visual feedback.
            if (component instanceof JComponent) {
                JComponent cmp = (JComponent) component;
                owner.savedBorder = cmp.getBorder();
                Debug.message("FileOrUrlDrop: normal border saved.");
                cmp.setBorder(dragBorder);
                Debug.message("FileOrUrlDrop: drag border set.");
            }
            // Acceptable actions
            evt.acceptDrag(DnDConstants.ACTION_COPY); // Accept copies
            Debug.message("FileOrUrlDrop: event accepted.");
        } else {
            // Reject the drag
            evt.rejectDrag();
            Debug.message("FileOrUrlDrop: event rejected.");
        } // end else: not acceptable
    }

    /**
     * No per-move check: acceptance is decided in dragEnter and checked again in
     * dropActionChanged.
     */
    @Override
    public void dragOver(DropTargetDragEvent evt) {
    } // end dragOver

    /**
     * Perform action from Drag and Drop
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void drop(DropTargetDropEvent evt) {
        Debug.message("FileOrUrlDrop: drop event.");
        try {
            Transferable tr = evt.getTransferable();
            boolean accepted = false;
            // try URL flavor first
            if (FileOrUrlDrop.URL_FLAVOR != null && tr.isDataFlavorSupported(FileOrUrlDrop.URL_FLAVOR)) {
                evt.acceptDrop(DnDConstants.ACTION_COPY);
                Debug.message("FIleOrUIrlDrop: URL accepted.");
                URL url = (URL) tr.getTransferData(FileOrUrlDrop.URL_FLAVOR);
                if (url != null) {
                    if (callback != null) {
                        callback.accept(url.toString());
                    }
                    evt.getDropTargetContext().dropComplete(true);
                    Debug.message("FileOrUrlDrop: drop complete.");
                    return;
                }
            }
            // Check for file lists specifically
            if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                evt.acceptDrop(DnDConstants.ACTION_COPY);
                // Records that acceptDrop was called, so the string and reader branches below do
                // not call it a second time.
                accepted = true;
                List fileList = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
                // An empty file list does not complete the drop; control falls through to the
                // string and reader flavors.
                if (!fileList.isEmpty()) {
                    Debug.message("FileOrUrlDrop: file list accepted.");
                    // Builds the names with the TO_STRING converter; toArray into a String[]
                    // requires each resulting entry to be a String.
                    List names = Collections2.transform(new ArrayList(fileList.size()), fileList, CollectionUtil.TO_STRING);
                    if (callback != null) {
                        callback.accept((String[]) names.toArray(new String[names.size()]));
                    }
                    evt.getDropTargetContext().dropComplete(true);
                    Debug.message("FileOrUrlDrop: drop complete.");
                    return;
                }
            }

            if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                if (!accepted) {
                    evt.acceptDrop(DnDConstants.ACTION_COPY);
                }
                Debug.message("FileOrUrlDrop: string accepted.");
                String string = (String) tr.getTransferData(DataFlavor.stringFlavor);
                // The whole string goes to the callback as a single entry, even if it holds
                // several lines.
                final String[] filenameList = new String[]{string};
                if (callback != null) {
                    callback.accept(filenameList);
                }
                evt.getDropTargetContext().dropComplete(true);
                Debug.message("FileDrop: drop complete.");
                return;
            }

            // finally: try a reader
            for (DataFlavor flavor : tr.getTransferDataFlavors()) {
                if (flavor.isRepresentationClassReader()) {
                    if (!accepted) {
                        evt.acceptDrop(DnDConstants.ACTION_COPY);
                    }
                    Debug.message("FileOrUrlDrop: reader accepted.");
                    Reader reader = flavor.getReaderForText(tr);
                    BufferedReader br = new BufferedReader(reader);
                    if (callback != null) {
                        callback.accept(FileOrUrlDrop.readLines(br));
                    }
                    evt.getDropTargetContext().dropComplete(true);
                    Debug.message("FileOrUrlDrop: drop complete.");
                    return;
                }
            }
            // Reached only when no branch above returned.
            Debug.message("FileOrUrlDrop: not a file list or reader - abort.");
            evt.rejectDrop();
        } catch (IOException io) {
            Debug.message("FileOrUrlDrop: IOException - abort:");
            Debug.trace(io);
            evt.rejectDrop();
        } catch (UnsupportedFlavorException ufe) {
            Debug.message("FileOrUrlDrop: UnsupportedFlavorException - abort:");
            Debug.trace(ufe);
            evt.rejectDrop();
        } finally {
            // If it's a Swing component, reset its border
            if (component instanceof JComponent) {
                JComponent c = (JComponent) component;
                c.setBorder(owner.savedBorder);
                Debug.message("FileOrUrlDrop: normal border restored.");
            }
        }
    } // end drop

    @Override
    public void dragExit(DropTargetEvent evt) {
        Debug.message("FileOrUrlDrop: dragExit event.");
        // If it's a Swing component, reset its border
        if (component instanceof JComponent) {
            JComponent c = (JComponent) component;
            c.setBorder(owner.savedBorder);
            Debug.message("FileOrUrlDrop: normal border restored.");
        }
    } // end dragExit

    @Override
    public void dropActionChanged(DropTargetDragEvent evt) {
        Debug.message("FileOrUrlDrop: dropActionChanged event.");
        // Is action acceptable
        if (owner.isAcceptable(evt)) {
            evt.acceptDrag(DnDConstants.ACTION_COPY);
            Debug.message("FileOrUrlDrop: event accepted.");
        } else {
            evt.rejectDrag();
            Debug.message("FileOrUrlDrop: event rejected.");
        }
    } // end dropActionChanged
}
