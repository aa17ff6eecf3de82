package de.torrino.ac.view.swing;

import de.torrino.autocad.Document;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;

import javax.swing.tree.TreeNode;

import unnamed.Clip;

/**
 * Base node that asks its parent for the drawing and colour resources, so parent must be non-null
 * for those calls.
 */
abstract class AbstractTreeNode implements ViewNode {
    private final ViewNode parent;

    protected AbstractTreeNode(ViewNode parent) {
        this.parent = parent;
    }

    @Override
    public TreeNode getParent() {
        return parent;
    }

    /**
     * Returns the drawing which contains this object.
     *
     * @return the drawing which contains this object.
     */
    @Override
    public Document getDrawing() {
        return parent.getDrawing();
    }

    /**
     * Returns the resources for this object, which is used for
     * the calculation of "BYBLOCK" colors.
     *
     * @return the resources for this object, which is used for
     *         the calculation of "BYBLOCK" colors.
     */
    @Override
    public Colour getResources() {
        // BYBLOCK colours resolve against what the nearest ancestor reports.
        return parent.getResources();
    }

    /**
     * Returns the layer containing this object.
     *
     * @return the layer containing this object, or <code>null</code>.
     */
    public LayerRecord getLineType() {
        // Always null here; ContainerNode then falls back to the drawing's default layer.
        return null;
    }

    @Override
    public Clip getTable() {
        return null;
    }
}
