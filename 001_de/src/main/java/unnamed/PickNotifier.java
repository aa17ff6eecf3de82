package unnamed;

import java.awt.geom.Rectangle2D;

/**
 * Installed with DrawingView.setRegionPainter to paint the selected items.
 */
public interface PickNotifier {

    void itemsPicked(Rectangle2D selection, DocumentNode[] selectedItems);
}
