/*
 * Overlay painter that redraws the panel's active pick selection on top of the spatial view in the
 * configured selection colour. It paints only when that selection is a TransformNode. It draws the
 * node's children through the view controller's wrapped target, so they share the view's
 * transformation.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.ac.model.standard.spatial.Graphics2DRenderer;
import de.torrino.ac.model.standard.spatial.TransformNode;
import de.torrino.ac.view.standard.spatial.SpatialView2;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import unnamed.FallbackImageOptions;
import unnamed.OverlayPainter;
import unnamed.RenderHintsState;
import unnamed.ShapePainter;
import unnamed.TreeNode2;

/**
 * An {@link OverlayPainter} that is used to highlight the picked item on the model.
 */
class HighlightPainter implements OverlayPainter
{
    HighlightPainter(final DrawingDisplayPanel panel, final SpatialView2 view)
    {
        this.panel = panel;
        this.view = view;
    }

    @Override
    public void paint(final Graphics g, final Dimension size, final boolean fast)
    {
        final TreeNode2 root = panel.getActivePickSelection();
        if (root != null && root instanceof TransformNode)
        {
            final TransformNode node = (TransformNode)root;
            // Drawing happens on a copy of the Graphics, so the stroke, colour and hints set here
            // never reach the caller. The copy is disposed at the end.
            final Graphics2D g2d = (Graphics2D)g.create();
            g2d.setColor(DrawingDisplayPanel.selectionColorSetting.getValue());
            // In fast mode the default stroke without antialiasing keeps repaints cheap. Full
            // quality uses the thick stroke with antialiasing.
            if (!fast)
            {
                g2d.setStroke(DrawingDisplayPanel.THICK_STROKE);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
            final ShapePainter sp = RenderHintsState.capture(g2d);
            node.drawChildren(new FallbackImageOptions(view, DrawingDisplayPanel.selectionColorSetting.getValue()), view.getController().wrapTarget(new Graphics2DRenderer(g2d, sp)));
            g2d.dispose();
        }
    }

    private final SpatialView2 view;
    final DrawingDisplayPanel panel;

}
