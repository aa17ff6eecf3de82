package de.torrino.ac.model.standard.spatial;

import java.awt.Graphics2D;

import unnamed.AwtGraphics;
import unnamed.ShapePainter;

/**
 * A spatial target drawing onto a {@link Graphics2D}. The shape painter sets its rendering state
 * on the graphics when a group of elements begins and takes it back when the group ends.
 */
public class Graphics2DRenderer extends StrokingDrawer {

	private final Graphics2D graphics;
	private final ShapePainter painter;

	/**
	 * Creates a renderer.
	 * @param g the graphics to draw onto
	 * @param painter sets and restores the rendering state around each group of elements
	 */
	public Graphics2DRenderer(Graphics2D g, ShapePainter painter) {
		super(new AwtGraphics(g, AwtGraphics.DEFAULT_FLAGS));
		this.graphics = g;
		this.painter = painter;
	}

	@Override
	public void beginGroup() {
		// The painter state is set before the superclass begins the group and taken back after it
		// ends, so the group's drawing nests inside that state.
		painter.paintBefore(graphics);
		super.beginGroup();
	}

	@Override
	public void endGroup() {
		super.endGroup();
		painter.paintAfter(graphics);
	}
}
