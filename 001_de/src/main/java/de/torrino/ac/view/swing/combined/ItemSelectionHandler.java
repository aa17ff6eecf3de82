/*
 * Keeps the panel's object-tree selection in step with the spatial view and paints it there. When
 * an object is selected, objectSelected finds the matching document node in the current view and
 * flattens it into the TransformNode leaves stored in panel.entities. It also resets the pick
 * index and updates the count label and the zoom action, and NextAction later cycles through that
 * array. paint, called by the view, highlights the found node and, once an entry has been picked,
 * that entry's path. setView moves the painter to a new view and re-runs the search for the last
 * selected object, so the selection survives a view change.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.autocad.Document;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.model.standard.spatial.Graphics2DRenderer;
import de.torrino.ac.model.standard.spatial.Node;
import de.torrino.ac.model.standard.spatial.StatefulDrawTarget;
import de.torrino.ac.model.standard.spatial.TransformNode;
import de.torrino.ac.view.standard.spatial.SpatialView2;
import de.torrino.ac.view.swing.ObjectSelectionListener;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import unnamed.DocumentNode;
import unnamed.SingleEntityFilter;
import unnamed.FallbackImageOptions;
import unnamed.InstanceGuard;
import unnamed.NameFilter;
import unnamed.NodeBuffer;
import unnamed.NodeFilter;
import unnamed.OverlayPainter;
import unnamed.PathStackFilter;
import unnamed.RenderHintsState;
import unnamed.TreeNode2;

/**
 * {@link #paint(Graphics, Dimension, boolean)} that handles the rendering
 * and navigation through the {@link ObjectSelectionListener}.
 */
class ItemSelectionHandler implements ObjectSelectionListener, OverlayPainter
{
    ItemSelectionHandler(final DrawingDisplayPanel panel)
    {
        this.panel = panel;
        items = new LinkedList<>();
    }

    @Override
    public void objectSelected(final DbObject<?> obj)
    {
        // The previous result is cleared first, so a null object or a missing view leaves no items
        // and panel.entities ends up null.
        items.clear();
        if (panel.spatialView != null)
        {
            if (obj != null)
            {
                final NodeBuffer<Node> buffer = new NodeBuffer<>(true, false, true);
                NodeFilter<Node> nv;
                // The visitor depends on the object type: layers use PathStackFilter,
                // EntityTransforms use NameFilter, and anything else uses SingleEntityFilter.
                if (obj instanceof LayerRecord)
                {
                    // Layers and linetypes are matched through an InstanceGuard wrapped around the
                    // buffer; any other object is matched directly as a single entity.
                    nv = new InstanceGuard<>(buffer, new PathStackFilter<>((LayerRecord)obj));
                }
                else if (obj instanceof LinetypeTableRecord)
                {
                    nv = new InstanceGuard<>(buffer, new NameFilter<>((LinetypeTableRecord)obj));
                }
                else
                {
                    nv = new SingleEntityFilter<>(buffer, obj);
                }
                // The hit test returns at most one node, so items holds zero or one entry after
                // this call.
                final DocumentNode result = panel.spatialView.getCanvas().hitTestByMatcher(nv);
                if (result != null)
                {
                    items.add(result);
                }
            }
            // The view is refreshed even when obj is null, so an earlier highlight disappears.
            panel.spatialView.getController().refresh(true);
        }
        if (!items.isEmpty())
        {
            final LinkedList<TreeNode2> list = new LinkedList<>();
            for (final DocumentNode node: items)
            {
                // Each found node is flattened into its leaves, and only TransformNode leaves
                // become pickable entries. For example, five leaves of which three are
                // TransformNodes yield an array of length three.
                TreeNode2.collectLeaves(node, list);
            }
            final List<TransformNode> selected = new ArrayList<>(list.size());
            for (final TreeNode2 node: list)
            {
                if (node instanceof TransformNode)
                {
                    selected.add((TransformNode)node);
                }
            }
            // An empty result is stored as null rather than as an empty array, because null is
            // what NextAction and paint test for.
            panel.entities = selected.isEmpty()? null: selected.toArray(new TransformNode[selected.size()]);
        }
        else
        {
            panel.entities = null;
            panel.zoomToSelectionAction.setEnabled(false);
        }
        panel.zoomToSelectionAction.setEnabled(panel.entities != null);
        if (panel.pickCountLabel != null)
        {
            if (panel.entities != null)
            {
                // The label shows the count with an unknown position, for example "?/3", until
                // NextAction picks an entry.
                panel.pickCountLabel.setText(String.format("?/%d", panel.entities.length));
            }
            else
            {
                panel.pickCountLabel.setText("?/?");
            }
        }
        // Resetting to -1 makes the next NextAction step land on index 0, and it keeps paint from
        // drawing a picked path for the new selection.
        panel.pickedIndex = -1;
        selectedObject = obj;
    }

    /**
     * Docks this painter in the old view's window and shows it in the new one. It then recomputes
     * the selection from the remembered object against the new view.
     */
    public void setView(final SpatialView2 spatialView2)
    {
        if (panel.spatialView != null)
        {
            panel.spatialView.getWindow().setPanelDocked(this, true);
        }
        if (spatialView2 != null)
        {
            spatialView2.getWindow().setPanelVisible(this, true);
        }
        panel.spatialView = spatialView2;
        objectSelected(selectedObject);
    }

    @Override
    public void paint(final Graphics g, final Dimension size, final boolean fast)
    {
        // Nothing is drawn unless the DXF tree tab is showing, so this highlight belongs to that
        // tab only.
        if (panel.drawingTabs.getSelectedIndex() != panel.dxfTreeTabIndex)
        {
            return;
        }
        final SpatialView2 view = panel.spatialView;
        if (view == null)
        {
            return;
        }
        // Drawing happens on a copy of the Graphics, disposed at the end, so the caller's stroke
        // and hints are left as they were.
        final Graphics2D g2d = (Graphics2D)g.create();
        if (!fast)
        {
            g2d.setStroke(DrawingDisplayPanel.BOLD_STROKE);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        final FallbackImageOptions options = new FallbackImageOptions(view, DrawingDisplayPanel.HIGHLIGHT_COLOR);
        final Graphics2DRenderer painter = new Graphics2DRenderer(g2d, RenderHintsState.capture(g2d));
        for (final DocumentNode node: items)
        {
            final StatefulDrawTarget dt = view.getController().wrapTarget(painter);
            final LayerRecord dl = node.getDocument().getDefaultLayer();
            for (final TreeNode2 children: node.getChildren())
            {
                // Each child of a found document node must be a TransformNode, or this cast
                // throws.
                TransformNode.drawNode((TransformNode)children, options, dt, dl);
            }
        }
        if (panel.entities != null && panel.pickedIndex >= 0)
        {
            // pickedIndex is in range here because NextAction wraps it modulo the array length,
            // and objectSelected resets it to -1 together with the array.
            final TreeNode2[] path = panel.entities[panel.pickedIndex].getPath();
            final List<TransformNode> chain = new ArrayList<>(path.length);
            Document document = null;
            // The entity's path is split into its TransformNode chain and the document of its
            // DocumentNode. Without a document, the picked path is not drawn.
            for (final TreeNode2 node: path)
            {
                if (node instanceof TransformNode)
                {
                    chain.add((TransformNode)node);
                }
                else if (node instanceof DocumentNode)
                {
                    document = node.getDocument();
                }
            }
            if (document != null)
            {
                if (!fast)
                {
                    // Outside fast mode, the picked entry is traced with a dashed stroke over the
                    // bold highlight.
                    g2d.setStroke(DrawingDisplayPanel.DASHED_STROKE);
                }
                TransformNode.drawNodes(chain, options, view.getController().wrapTarget(painter), document.getDefaultLayer(), Colour.white);
            }
        }
        g2d.dispose();
    }

    /**
     * The last selected object in the {@link ObjectSelectionListener} call.
     * Used to re-calculate the selection after a view change.
     */
    private DbObject<?> selectedObject;

    /**
     * The items to be displayed as selected.
     */
    private final Collection<DocumentNode> items;

    final DrawingDisplayPanel panel;

}
