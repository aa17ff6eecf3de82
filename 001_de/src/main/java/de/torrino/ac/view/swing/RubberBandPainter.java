/*
 * Paints the zoom tool's drag box as an outline between the press point and the current point.
 * When zooming in with a positive alpha setting, it also draws a translucent fill, widened on one
 * axis to the view's aspect ratio, to show the area the zoom will cover.
 */
package de.torrino.ac.view.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import unnamed.OverlayPainter;

class RubberBandPainter implements OverlayPainter {
    final ZoomDragTool tool;

    RubberBandPainter(ZoomDragTool tool) {
        this.tool = tool;
    }

    @Override
    public void paint(Graphics g, Dimension size, boolean dragging) {
        Color color = tool.item.getOverlayColor();
        g.setColor(color);
        int minX = tool.lastX;
        int minY = tool.lastY;
        int w = tool.dragX - tool.lastX;
        int h = tool.dragY - tool.lastY;
        // Normalize so the box starts at the smaller corner with non-negative width and height,
        // whichever way the mouse was dragged.
        if (w < 0) {
            minX += w;
            w = -w;
        }
        if (h < 0) {
            minY += h;
            h = -h;
        }
        g.drawRect(minX, minY, w, h);
        if (tool.zoomIn && ZoomDragTool.zoomAlpha > 0) {
            if (color.getAlpha() != ZoomDragTool.zoomAlpha) {
                g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), ZoomDragTool.zoomAlpha));
            }
            Dimension viewSize = tool.item.getViewSize();
            double ratioX = (double)viewSize.width / w;
            double ratioY = (double)viewSize.height / h;
            // Stretch the box around its center to the view's aspect ratio. Example: a view of
            // 800x600 and a 100x100 box give ratioX 8 and ratioY 6, so the width becomes 133 and
            // minX moves left by 16.
            if (ratioX > ratioY) {
                int scaledW = (int) (w * ratioX / ratioY);
                minX += (w - scaledW) / 2;
                w = scaledW;
            } else {
                int scaledH = (int) (h * ratioY / ratioX);
                minY += (h - scaledH) / 2;
                h = scaledH;
            }
            g.fillRect(minX, minY, w, h);
        }
    }
}
