package de.torrino.ac.model.java2d.rich;

import de.torrino.ac.db.LineStyle;
import de.torrino.annotation.NotNull;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.Stack;

/**
 * A {@link ShapeDrawer} implementation on a {@link Graphics2D} pattern rendering lines with {@link de.torrino.ac.db.LineStyle}s.
 *
 */
public class LineStyleMappingGraphicsShapeDrawer extends SimpleGraphicsShapeDrawer {

    /**
     * The identity transformation.
     *
     */
    @NotNull
    private static final AffineTransform PIXEL_TRANSFORM = new AffineTransform();

	/**
	 * Our {@link LineStyleMapper}.
	 *
	 */
	@NotNull
	private final LineStyleMapper lineStyleMapper;

	/**
	 * A stack for line styles.
	 *
	 */
	@NotNull
	private final Stack<Stroke> strokeStack =
			new Stack<>();

	/**
	 * C'tor.
	 *
	 * @param graphics         The preconfigured {@link Graphics2D}.
	 * @param lineStyleMapper  The {@link LineStyleMapper} to create the appropriate {@link Stroke}.
	 */
	public LineStyleMappingGraphicsShapeDrawer(@NotNull Graphics2D graphics,
	                                           @NotNull LineStyleMapper lineStyleMapper) {
		super(graphics);
		final BasicStroke initialStroke = lineStyleMapper.getContinuousStroke();
		// Drawing without any pushed line style uses the mapper's continuous stroke.
		graphics.setStroke(initialStroke);
		this.lineStyleMapper = lineStyleMapper;
	}

	/**
	 * Set the line style.
	 *
	 * @param lineStyle The {@link LineStyle} to use.
	 * @see ShapeDrawer#pushLineStyle(LineStyle)
	 */
	@Override
	public void pushLineStyle(@NotNull LineStyle lineStyle) {
		// The current stroke is saved so popLineStyle can restore it. Push and pop must be paired,
		// since popping an empty Stack throws EmptyStackException.
		strokeStack.push(g2.getStroke());
		final AffineTransform trafo = g2.getTransform();
		// The transform is identity only while the stroke is set, and is restored right after, so
		// the caller's transform is unchanged by this call.
		g2.setTransform(PIXEL_TRANSFORM);
		g2.setStroke(lineStyleMapper.getStroke(lineStyle));
		g2.setTransform(trafo);
	}

	/**
	 * Restores the previous line style.
	 *
	 * @see ShapeDrawer#popLineStyle()
	 */
	@Override
	public void popLineStyle() {
		g2.setStroke(strokeStack.pop());
	}

}
