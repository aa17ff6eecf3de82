/*
 * Overlay painter for the rotation tool. It draws the center as rings of radius 3 and 12. When the
 * pointer angle is known, it draws a line from the center in that direction, clipped to the view.
 * During a drag it also draws a 36-pixel line at the start angle and a filled pie sector for the
 * swept angle.
 */
package de.torrino.ac.view.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Arc2D;

import unnamed.LineClipper;
import unnamed.OverlayPainter;

class RotateOverlayPainter implements OverlayPainter
    {
    final RotateAnyStateTool tool;


    RotateOverlayPainter(final RotateAnyStateTool tool)
        {
        this.tool = tool;
        }


    /**
     * Paint the rotation center and the current rotation angle.
     */
    @Override
    public void paint(Graphics g, final Dimension viewSize, final boolean inverse)
        {
        // Called first so the center is rescaled to the size being painted.
        tool.updateViewSize(viewSize);
        g.setColor(tool.item.getOverlayColor());
        final Point              cloc = new Point((int) tool.rotCenter.getX(), (int) tool.rotCenter.getY());
        g.drawOval(cloc.x - 3, cloc.y - 3, 6, 6);
        g.drawOval(cloc.x - 12, cloc.y - 12, 24, 24);
        final double angle = tool.lastAngle;
        if (angle != Double.NEGATIVE_INFINITY)
            {
            if (tool.startAngle != Double.NEGATIVE_INFINITY)
                {
                double extA = angle - tool.startAngle;
                // Brings the sweep into the range [-pi, pi]. For example, start 3.0 and angle -3.0
                // give -6.0, corrected to about 0.28, the short way across the negative x axis.
                if (extA > Math.PI)
                    extA -= 2 * Math.PI;
                else if (extA < -Math.PI)
                    extA += 2 * Math.PI;
                g.drawLine(cloc.x, cloc.y, cloc.x + (int) (36 * Math.cos(tool.startAngle)), cloc.y - (int) (36 * Math.sin(tool.startAngle)));
                // Arc2D takes degrees counterclockwise, which matches the tool's flipped-y angles.
                final Arc2D.Double fill = new Arc2D.Double(cloc.x - 24, cloc.y - 24, 48., 48., Math.toDegrees(tool.startAngle), Math.toDegrees(extA), Arc2D.PIE);
                ((Graphics2D) g).fill(fill);
                }
            // clip line to component bounds. We may be out-of-bounds...
            int EXT_LEN = viewSize.width + viewSize.height;
            final int cx = cloc.x;
            final int cy = cloc.y;
            // width plus height is at least the view's diagonal, so from a center inside the view
            // the line reaches the edge before clipping.
            LineClipper.clipLine(g, cx, cy, cx + (int) (EXT_LEN * Math.cos(angle)), cy - (int) (EXT_LEN * Math.sin(angle)), 0, viewSize.width, 0, viewSize.height);
            }
        }

    }
