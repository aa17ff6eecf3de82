/*
 * Declares a document window that exposes its tool panel and canvas, shows or docks overlay
 * panels, supplies an icon, and registers tool and view listeners.
 */
package unnamed;

import java.awt.Component;
import java.awt.Image;

public interface DocumentWindow extends ResourceHolder, DataSink {
    Component getToolPanel();

    Component getCanvas();

    void setPanelVisible(OverlayPainter panel, boolean visible);

    void setPanelDocked(OverlayPainter panel, boolean docked);

    void revalidate();

    void pack();

    Image getIcon(int size);

    NodeKey getNavigator();

    void setToolListener(ChangeHandler listener);

    void addViewListener(ViewListener listener);
}
