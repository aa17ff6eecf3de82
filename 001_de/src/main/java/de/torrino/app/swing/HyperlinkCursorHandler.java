/*
 * Handles hyperlink events on one component. Activating a link opens its description as a URL
 * through the window. Entering a link shows a hand cursor, and leaving it restores the cursor
 * saved on entry.
 */
package de.torrino.app.swing;

import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkCursorHandler implements HyperlinkListener {

    private final JComponent component;
    /**
     * Holds the cursor saved when a link is entered. It starts as the default cursor, so an exit
     * that comes before any entry still has a cursor to restore.
     */
    private Cursor cursor = Cursor.getDefaultCursor();
    final MainWindow window;

    HyperlinkCursorHandler(MainWindow window, JComponent c) {
        this.window = window;
        component = c;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent hle) {
        if (hle.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // getDescription is passed instead of getURL, so link text that does not parse as a
            // URL still reaches openUrl.
            window.openUrl(hle.getDescription());
        } else if (hle.getEventType() == HyperlinkEvent.EventType.ENTERED) {
            cursor = component.getCursor();
            component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else if (hle.getEventType() == HyperlinkEvent.EventType.EXITED) {
            component.setCursor(cursor);
        }
    }
}
