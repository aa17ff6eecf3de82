package de.torrino.ac.model.java2d.rich;

import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.LineStyle;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.util.Stack;

/**
 * A collector for rich shapes.
 * 
 */
public abstract class AbstractBasicRichShapeCollector implements RichShapeCollector {
	
	/**
	 * The stack frames we have to support.
	 *
	 */
	private final Stack<RichShapeProperties> trafoStack =
		new Stack<>();
	
	/**
	 * Constructor.
	 *
	 * @param startLayer The (start) layer.
	 * @param startLineStyle The start line style.
	 */
	protected AbstractBasicRichShapeCollector(@NotNull AcLayer startLayer, @NotNull LineStyle startLineStyle) {
		// The bottom frame has white, the start layer and style, an identity transform and no
		// entity. popFrame never removes it, so peek() always has a frame.
		trafoStack.push(new RichShapeProperties(Color.white, startLayer, startLineStyle, new AffineTransform()));
	}

	/**
	 * @see RichShapeCollector#pushFrame(RichShape, AffineTransform)
	 */
	@Override
	public void pushFrame(@NotNull RichShape parentShape, @Nullable AffineTransform transform) {
		// The new frame takes each property from parentShape, falling back to the current top
		// frame.
		trafoStack.push(new RichShapeProperties(parentShape, transform, peek()));
	}

	/**
	 * @see RichShapeCollector#popFrame()
	 */
	@Override
	public void popFrame() {
		// A size of 1 means only the bottom frame is left. Refusing to pop it keeps every peek
		// valid.
		if (trafoStack.size() == 1)
			throw new RuntimeException("Can't pop transformation, stack is empty!");
		trafoStack.pop();
	}

	/**
	 * Get the transformation on top of the stack.
	 *
	 * @return The {@link AffineTransform} at the top of the stack.
	 */
	public AffineTransform peekTransform() {
		return peek().getAffineTransform();
	}

	/**
	 * Get the color on top of the stack.
	 *
	 * @return The color at the top of the stack.
	 */
	public Color peekColor() {
		return peek().getColor();
	}

	/**
	 * Get the layer on top of the stack.
	 *
	 * @return The layer at the top of the stack.
	 */
	@NotNull
	public AcLayer peekLayer() {
		return peek().getLayer();
	}

	/**
	 * Get the lineStyle on top of the stack.
	 *
	 * @return The lineStyle at the top of the stack.
	 */
	public LineStyle peekLineStyle() {
		return peek().getLineStyle();
	}

	/**
	 * Get the entity on top of the stack.
	 *
	 * @return The entity at the top of the stack.
	 */
	public AcEntity<?> peekEntity() {
		return peek().getEntity();
	}

	/**
	 * Get the tip of the stack.
	 *
	 * @return The tip of the stack.
	 */
	private RichShapeProperties peek() {
		return trafoStack.peek();
	}

	/**
	 * Complete properties.
	 *
	 * @param rs The {@link AbstractBasicRichShape} to complete.
	 */
	protected void completeRichShapeProperties(@NotNull AbstractBasicRichShape rs) {
		// Only properties the shape has not set are filled in; its own values win. The entity
		// stays null if no frame has one.
		final RichShapeProperties trafoFrame = peek();
		if (rs.getColor() == null)
			rs.setColor(trafoFrame.getColor());

		if (rs.getLayer() == null)
			rs.setLayer(trafoFrame.getLayer());

		if (rs.getLineStyle() == null)
			rs.setLineStyle(trafoFrame.getLineStyle());

		if (rs.getEntity() == null)
			rs.setEntity(trafoFrame.getEntity());
	}

	/**
	 * The classes internal representation of the rich shape properties.
	 *
	 */
	private static class RichShapeProperties {
		
		/**
		 * The color.
		 */
		private Color color;

		/**
		 * The layer.
		 */
		@NotNull
		private AcLayer layer;

		/**
		 * The layer lineStyle.
		 */
		@NotNull
		private LineStyle lineStyle;

		/**
		 * The basic entity.
		 */
		private AcEntity<?> entity;

		/**
		 * The shape's current transformation.
		 */
		private final AffineTransform affineTransform;

		/**
		 * The c'tor.
		 *
		 * @param toInitColor The color for initialization.
		 * @param toInitLayer The layer for initialization.
		 * @param toInitLineStyle The line style for initialization.
		 * @param toInitAffineTransform The affine transform for initialization.
		 */
		public RichShapeProperties(@Nullable Color toInitColor,
		                           @NotNull AcLayer toInitLayer,
		                           @NotNull LineStyle toInitLineStyle,
		                           @Nullable AffineTransform toInitAffineTransform) {
			color = toInitColor;
			layer = toInitLayer;
			lineStyle = toInitLineStyle;
			affineTransform = toInitAffineTransform;
		}
		
		/**
		 * The c'tor.
		 *
		 * @param parentShape The parent {@link RichShape} transforming us.
		 * @param parentTransform An additional {@link AffineTransform} to concatenate to our trafo.
		 * @param parentProperties The parent {@link RichShapeProperties} to inherit from.
		 */
		public RichShapeProperties(@NotNull RichShape parentShape, @Nullable AffineTransform parentTransform, @NotNull RichShapeProperties parentProperties) {
			// Each property follows the same rule: the parent shape's own value, else the
			// inherited one.
			color = parentShape.getColor();
			if (color == null)
				color = parentProperties.getColor();
			layer = parentShape.getLayer();
			if (layer == null)
				layer = parentProperties.getLayer();
			lineStyle = parentShape.getLineStyle();
			if (lineStyle == null)
				lineStyle = parentProperties.getLineStyle();
			entity = parentShape.getEntity();
			if (entity == null)
				entity = parentProperties.getEntity();
			// A null transform shares the parent frame's instance. Otherwise a copy is made, so
			// the parent frame keeps its transform, and parentTransform is applied after it.
			// Example: parent translates by (10,0) and parentTransform scales by 2, so (1,0)
			// becomes (11,0) and then (22,0).
			if (parentTransform == null) {
				affineTransform = parentProperties.getAffineTransform();
			} else {
				affineTransform = new AffineTransform(parentProperties.getAffineTransform());
				affineTransform.preConcatenate(parentTransform);
			}
		}

		public AcEntity<?> getEntity() {
			return entity;
		}

		public Color getColor() {
			return color;
		}

		@NotNull
		public AcLayer getLayer() {
			return layer;
		}

		@NotNull
		public LineStyle getLineStyle() {
			return lineStyle;
		}

		public AffineTransform getAffineTransform() {
			return affineTransform;
		}
	}

}
