/*
 * Highlights the entity types chosen in the entity-type panel on the spatial view. Each selection
 * change re-runs a hit test with a LayerVisibilityFilter built from the type map and keeps the
 * found document node. paint then draws that node's children in the highlight colour, but only
 * while the entity-type tab is showing. setView moves the painter between views and recomputes the
 * selection for the new one.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.ac.database.EntityType;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.model.standard.spatial.Graphics2DRenderer;
import de.torrino.ac.model.standard.spatial.StatefulDrawTarget;
import de.torrino.ac.model.standard.spatial.TransformNode;
import de.torrino.ac.view.standard.spatial.SpatialView2;
import de.torrino.ac.view.swing.TypeSelectionListener;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

import unnamed.DocumentNode;
import unnamed.FallbackImageOptions;
import unnamed.LayerVisibilityFilter;
import unnamed.OverlayPainter;
import unnamed.RenderHintsState;
import unnamed.TreeNode2;

/**
 * {@link #paint(Graphics, Dimension, boolean)} that handles the rendering
 * when the {@link TypeSelectionListener} is active.
 */
class SelectionPainter implements TypeSelectionListener, OverlayPainter
{
    SelectionPainter(final DrawingDisplayPanel panel)
    {
        this.panel = panel;
        selected = new LinkedList<>();
    }

    @Override
    public void paint(final Graphics g, final Dimension size, final boolean fast)
    {
        // Nothing is painted without a view, without an entity-type panel, when another tab is
        // showing, or when nothing matched.
        if (view == null)
        {
            return;
        }
        if (panel.entityTypePanel == null)
        {
            return;
        }
        if (panel.drawingTabs.getSelectedIndex() != panel.entityTypeTabIndex)
        {
            return;
        }
        if (selected.isEmpty())
        {
            return;
        }
        // Drawing happens on a copy of the Graphics, which takes the bold stroke and antialiasing
        // outside fast mode and is disposed after drawing.
        final Graphics2D g2d = (Graphics2D)g.create();
        if (!fast)
        {
            g2d.setStroke(DrawingDisplayPanel.BOLD_STROKE);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        final FallbackImageOptions skw = new FallbackImageOptions(view, DrawingDisplayPanel.HIGHLIGHT_COLOR);
        final Graphics2DRenderer gsp = new Graphics2DRenderer(g2d, RenderHintsState.capture(g2d));
        for (final DocumentNode doc: selected)
        {
            final StatefulDrawTarget dt = view.getController().wrapTarget(gsp);
            final LayerRecord dl = doc.getDocument().getDefaultLayer();
            for (final TreeNode2 child: doc.getChildren())
            {
                // Each child of the found node must be a TransformNode, or this cast throws.
                TransformNode.drawNode((TransformNode)child, skw, dt, dl);
            }
        }
        g2d.dispose();
    }

    public void setView(final SpatialView2 view)
    {
        if (this.view != null)
        {
            this.view.getWindow().setPanelDocked(this, true);
        }
        // The field is replaced before updateSelection runs, so the hit test uses the new view. A
        // null view leaves the selection empty.
        this.view = view;
        if (view != null)
        {
            view.getWindow().setPanelVisible(this, true);
        }
        if (panel.entityTypePanel != null)
        {
            updateSelection(panel.entityTypePanel.getSelection());
        }
    }

    private void updateSelection(final Map<EntityType, Boolean> selection)
    {
        // The list is cleared first, so without a view or a match the painter draws nothing. The
        // hit test yields at most one node.
        selected.clear();
        if (view != null)
        {
            final DocumentNode result = view.getCanvas().hitTestByMatcher(new LayerVisibilityFilter<>(selection, false));
            if (result != null)
            {
                selected.add(result);
            }
        }
    }

    @Override
    public void onSelectionChanged(final Map<EntityType, Boolean> selection)
    {
        updateSelection(selection);
    }

    private SpatialView2 view;
    private final Collection<DocumentNode> selected;
    final DrawingDisplayPanel panel;

}
