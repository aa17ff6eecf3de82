/*
 * A menu action named after a type that searches the owner's document tree for a node whose
 * objects have that type, then selects those objects. Before searching, it hands the same type
 * name and filter to the owner's search-again action so the search can be repeated.
 */
package de.torrino.ac.view.swing;

import de.torrino.util.debug.Debug;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreeNode;

import unnamed.Predicate;

class FindTypeAction extends AbstractAction {

    public FindTypeAction(DocumentTreePanel owner, String typeName) {
        super(typeName);
        this.owner = owner;
        this.typeName = typeName;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // Registration comes before the search, so search-again is enabled even when this search
        // finds nothing.
        owner.searchForTypeItem.setTypeSearch(typeName, nodeFilter);
        final TreeNode node = owner.findNode(nodeFilter);

        if (node == null) {
            Debug.d("Cannot find node of type '%0'!", typeName);
            return;
        }

        // The cast holds because nodeFilter accepts only ViewNode instances.
        owner.select(((ViewNode) node).getObjects());
    }

    /**
     * The copy shares nodeFilter with this action, and that filter still reads typeName from this
     * action.
     */
    public FindTypeAction copy() throws CloneNotSupportedException {
        return (FindTypeAction)super.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    final String typeName;
    private final Predicate<TreeNode> nodeFilter = new TypeNodeFilter(this);
    final DocumentTreePanel owner;
}
