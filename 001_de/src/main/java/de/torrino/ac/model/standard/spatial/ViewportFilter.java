package de.torrino.ac.model.standard.spatial;

import unnamed.NodeKey;
import unnamed.NodeKeyMap;

/**
 * Filter of a block reference that belongs to one viewport: it is shown only while that viewport
 * is drawn (the "Draw.CurrentViewport" property of the key, see {@link ViewportContext}).
 */
final class ViewportFilter implements NodeKeyMap<NodeKey, Node> {
    private final String viewportName;

    /**
     * @param viewportName the display name of the viewport
     */
    ViewportFilter(String viewportName) {
        this.viewportName = viewportName;
    }

    @Override
    public boolean test(NodeKey node, Node index) {
        // A null viewport name matches nothing. A key without the property yields null, which
        // never equals a name.
        return this.viewportName != null && this.viewportName.equals(node.getProperty("Draw.CurrentViewport", null));
    }
}
