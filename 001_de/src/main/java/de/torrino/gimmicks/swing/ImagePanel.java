/*
 * Swing component that paints one image centred in its bounds and prefers exactly the image's
 * size. setImage blocks until the image has loaded, then swaps the icon and requests relayout and
 * repaint; a null image clears it.
 */
package de.torrino.gimmicks.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * A component which displays an image centered.
 */
public class ImagePanel extends JComponent {
	protected ImageIcon icon;

	public ImagePanel(Image image) {
		this.setImage(image);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (icon != null) {
			Dimension d = getSize();
			int w = icon.getIconWidth();
			int h = icon.getIconHeight();
			// For example, a 200-wide panel and a 50-wide image start the image at x 75; a panel
			// smaller than the image gives negative offsets.
			icon.paintIcon(this, g, (d.width-w)/2, (d.height-h)/2);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		if (icon != null) {
			int w = icon.getIconWidth();
			int h = icon.getIconHeight();
			return new Dimension(w, h);
		} else {
			return new Dimension(1, 1);
		}
	}
	
	public void setImage(Image image) {
		if (image != null) {
			try {
				MediaTracker mediaTracker = new MediaTracker(this);
				mediaTracker.addImage(image, 0);
				mediaTracker.waitForID(0);
			} catch (InterruptedException e) {
			}
		}
		icon = image != null ? new ImageIcon(image) : null;
		invalidate();
		repaint();
	}
}
