/*
 * Accepts a node when its key's Draw.Invisible property is true, and bumps a Register.Invisible
 * counter whenever that property is present.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.debug.Debug;

import unnamed.Cursor2;
import unnamed.NodeKey;
import unnamed.NodeKeyMap;

final class InvisibleEntityFilter implements NodeKeyMap<NodeKey, Node> {


    @Override
    public boolean test(NodeKey node, Node index) {
        try {
            // Looking for Hidden values
            Boolean invisible = (Boolean) node.getProperty("Draw.Invisible", null);
            if (invisible == null) {
                return false;
            }  else {
                // The counter is incremented for both true and false values, not only for hidden
                // elements.
                Cursor2 amount = (Cursor2) node.getProperty("Register.Invisible", null);
                if (null != amount) {
                    amount.incrementAndGet();
                }
                return invisible;
            }
        } catch (ClassCastException e) {
            // value is of the wrong type
            Debug.d(e);
            // A property of the wrong type is logged and treated as not invisible.
            return false;
        }

    }
}
