/*
 * Shows an external drawing reference in the document tree and listens for its load state. When
 * the reference reaches Loaded, the node gets one FileNode child for the loaded Document. An Error
 * state stores the load error instead. Before that the node has no children, yet still reports
 * itself as a non-leaf that allows children. Its header is an XRefNodeProperties that reads the
 * xRef, loadError and childNode fields directly.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReference;
import de.torrino.autocad.LoadListener;
import de.torrino.autocad.LoadState;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.NodeCollector;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import unnamed.CollectionUtil;
import unnamed.Predicate;

class XRefNode extends AbstractTreeNode implements LoadListener {

    public XRefNode(DocumentTreePanel owner, ViewNode parent, DrawingReference xRef) {
        super(parent);
        this.owner = owner;
        this.xRef = xRef;
        // The current state is applied here only if addListener returns true. Later states arrive
        // through onStateChanged.
        if (xRef.addListener(this)) {
            applyState(xRef.getState());
        }
    }

    private void applyState(final LoadState state) {
        switch (state) {
            case Loaded: {
                Document doc = xRef.getResult();
                // Each Loaded state replaces the child with a new FileNode whose filter accepts
                // every object.
                this.childNode = new FileNode(owner, this, doc, Predicate.ALWAYS_TRUE);
                break;
            }
            case Error: {
                loadError = xRef.getError();
                break;
            }
            // All other states leave childNode and loadError as they are.
            default:
                break;
        }
    }

    @Override
    public void onStateChanged(DrawingReference xref, final LoadState oldState, final LoadState newState) {
        applyState(newState);
    }

    @Override
    public NodeCollector getHeader() {
        return new XRefNodeProperties(this);
    }

    @Override
    public DbObject<?> getObjects() {
        return null;
    }

    @Override
    public TreeNode getChildAt(int childIndex) {
        // we've got a child only if it was loaded successfully.
        if ((childNode != null) && (childIndex == 0)) {
            return childNode;
        }
        // Any other index, or any index while nothing is loaded, returns null instead of throwing.
        return null;
    }

    @Override
    public int getChildCount() {
        return childNode != null ? 1 : 0;
    }

    @Override
    public int getIndex(final TreeNode node) {
        // Compared by identity. A null node never matches, even when there is no child.
        if ((node != null) && (node == childNode)) {
            return 0;
        }
        return -1;
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public Enumeration<? extends TreeNode> children() {
        // A one-element array wraps the single child. Without a child the enumeration is empty.
        return childNode != null
               ? CollectionUtil.arrayEnumeration(new FileNode[]{childNode})
               : CollectionUtil.emptyEnumeration();
    }

    /**
     * Returns the string representation of the referenced drawing.
     */
    @Override
    public String toString() {
        return xRef.toString();
    }

    final DocumentTreePanel owner;
    final DrawingReference xRef;
    FileNode childNode;
    /** null if no real error happened :-) */
    Throwable loadError;
}
