/*
 * Swing action that steps to the next entry of the panel's picked-entity array and zooms the
 * spatial view onto it. It advances panel.pickedIndex cyclically and rebuilds the transform chain
 * of that entry's path. It then draws the chain into a path recorder to get its bounds, and zooms
 * around those bounds while updating the position label.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.autocad.Document;
import de.torrino.ac.database.Colour;
import de.torrino.ac.model.standard.spatial.PathRecorder;
import de.torrino.ac.model.standard.spatial.StatefulDrawTarget;
import de.torrino.ac.model.standard.spatial.TransformNode;
import de.torrino.gimmicks.swing.I18nAction;
import de.torrino.i18n.I18n;

import de.torrino.util.debug.Debug;

import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import unnamed.BlockScope;
import unnamed.Clip;
import unnamed.DocumentNode;
import unnamed.Point2;
import unnamed.TreeNode2;
import unnamed.Vec3;

/**
 * The {@link NextAction} gets the next item from the picked items list
 * (if any) and shows it on the screen.
 */
class NextAction extends I18nAction
{
    NextAction(final DrawingDisplayPanel panel, final String resourceKey)
    {
        super(resourceKey);
        this.panel = panel;
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent ev)
    {
        // Without picked entities or a view, the label is reset to "?/?" and the index stays
        // unchanged.
        if (panel.entities == null || panel.spatialView == null)
        {
            if (panel.pickCountLabel != null)
            {
                panel.pickCountLabel.setText("?/?");
            }
            return;
        }
        // The index wraps around. Starting from -1 with three entries it goes 0, 1, 2, 0, and the
        // label shows 1/3, 2/3, 3/3, 1/3.
        panel.pickedIndex = (panel.pickedIndex + 1) % panel.entities.length;
        final TreeNode2[] path = panel.entities[panel.pickedIndex].getPath();
        final List<TransformNode> chain = new ArrayList<>(path.length);
        Document document = null;
        for (final TreeNode2 node : path)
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
        // An entry whose path has no document or no transform node cannot be measured, so only the
        // label is reset. The index has already advanced.
        if (document == null || chain.isEmpty())
        {
            if (panel.pickCountLabel != null)
            {
                panel.pickCountLabel.setText("?/?");
            }
            return;
        }
        // Drawing into a recorder instead of the screen collects the path the chain would draw,
        // and the bounds of that path are read below.
        final PathRecorder recorder = new PathRecorder();
        final StatefulDrawTarget dt = panel.spatialView.getController().wrapTarget(recorder);
        dt.setPassthrough(true);
        TransformNode.drawNodes(chain, BlockScope.BLACK_THAWED, dt, document.getDefaultLayer(), Colour.white);
        final Clip path2 = recorder.getPath();
        if (path2.isValid())
        {
            final Point2 min = path2.getMin();
            final Point2 max = path2.getMax();
            final Point2 pnt = path2.getCenter();
            final Vec3 vector = max.vectorTo(min);
            final Point2 d = pnt.minus(vector);
            final Point2 upper = pnt.plus(vector);
            // The zoom rectangle is laid out around the bounds' center, offset both ways by the
            // vector between the two corner points.
            final Rectangle2D zoomRect = new Rectangle2D.Double(d.getX(), d.getY(), upper.getX() - d.getX(), upper.getY() - d.getY());
            panel.spatialView.getController().zoomToBounds(zoomRect, false, true);
            if (panel.pickCountLabel != null)
            {
                panel.pickCountLabel.setText(String.format("%d/%d", panel.pickedIndex + 1, panel.entities.length));
            }
        }
        else
        {
            // With invalid bounds the view is not zoomed, but the label still shows the new
            // position with a no-bounds note.
            Debug.warn("Empty bounds for selected item %0!", chain.get(chain.size() - 1).getTransformer().getEntity());
            if (panel.pickCountLabel != null)
            {
                panel.pickCountLabel.setText(String.format("%d/%d [%s]", panel.pickedIndex + 1, panel.entities.length, I18n.getString("msgNoBounds")));
            }
        }
    }

    /* (non-Javadoc)
     * @see de.torrino.gimmicks.swing.I18nAction#cloneAction()
     */
    @Override
    public I18nAction cloneAction() throws CloneNotSupportedException
    {
        return (I18nAction) super.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return cloneAction();
    }

    final DrawingDisplayPanel panel;
}
