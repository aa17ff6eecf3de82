/*
 * Component that paints a BufferedImage at its top-left corner and prefers exactly the image's
 * size, so a scroll pane can scroll over it.
 */
package de.torrino.ac.view.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

class ImagePanel extends JComponent
{
	public ImagePanel( BufferedImage i) {
        setPreferredSize(new Dimension(i.getWidth(), i.getHeight()));
		image = i;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		g.drawImage(image, 0,0, this);
	}

	private final BufferedImage image;
} // ImagePanel
