/*
 * Accepts a node only when its key's Draw.CurrentViewport property is the string *Paper_Space; a
 * missing property or any other value is rejected.
 */
package de.torrino.ac.model.standard.spatial;

import unnamed.NodeKey;
import unnamed.NodeKeyMap;

final class PaperSpaceFilter implements NodeKeyMap<NodeKey, Node> {
    @Override
    public boolean test(NodeKey node, Node index) {
        return "*Paper_Space".equals(node.getProperty("Draw.CurrentViewport", null));
    }
}
