package de.torrino.ac.model.java2d.rich;

import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.LineStyle;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.generics.function.Predicate1;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.PolylineShape;
import de.torrino.trafo.Matrix3X2;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * A {@link ShapeDrawer} implementation to search a rect for shapes.
 *
 */
public class PickShapeDrawer implements ShapeDrawer {

	/**
	 * The pick rectangle to search.
	 *
	 */
	@NotNull
	private final Rectangle2D pickRectangle;

	/**
	 * The entity stack.
	 *
	 */
	private final Stack<AcEntity<?>> entityStack =
		new Stack<>();

	/**
	 * The color stack.
	 *
	 */
	@NotNull
	private final Stack<Color> colorStack =
		new Stack<>();

	/**
	 * The transform stack.
	 *
	 */
	@NotNull
	private final Stack<AffineTransform> transformStack =
		new Stack<>();

	/**
	 * The found {@link Hit}ites.
	 *
	 */
	@NotNull
	private final List<Hit> hitList =
		new LinkedList<>();
	
	/**
	 * Constructor.
	 *
	 * @param pickRect The {@link Rectangle2D} to hit.
	 * @param initialTrafo The trafo to apply before searching.
	 */
	public PickShapeDrawer(@NotNull Rectangle2D pickRect, @Nullable AffineTransform initialTrafo) {
		// Only exactly zero width or height is rejected.
		if (pickRect.getWidth() == 0 || pickRect.getHeight() == 0) {
			throw new IllegalArgumentException("pickRectangle has to have non-zero width and height!");
		}
		pickRectangle = pickRect;

		// The base color is black. The base transform is the given one, or identity when null.
		colorStack.push(Color.black);
		transformStack.push(initialTrafo == null ? new AffineTransform() : initialTrafo);
	}

	/**
	 * @see ShapeDrawer#startEntity(AcEntity)
	 */
	@Override
	public void startEntity(@NotNull AcEntity<?> entity) {
		// endEntity pops regardless of its argument, so start and end calls must nest strictly.
		entityStack.push(entity);
	}

	/**
	 * @see ShapeDrawer#endEntity(AcEntity)
	 */
	@Override
	public void endEntity(@NotNull AcEntity<?> entity) {
		entityStack.pop();
	}

	/**
	 * @see ShapeDrawer#pushColor(Color)
	 */
	@Override
	public void pushColor(@NotNull Color color) {
		colorStack.push(color);
	}

	/**
	 * @see ShapeDrawer#popColor()
	 */
	@Override
	public void popColor() {
		colorStack.pop();
	}

	/**
	 * Push a line style.
	 *
	 * @param lineStyle The {@link LineStyle} to push.
	 *
	 * @see ShapeDrawer#pushLineStyle(LineStyle)
	 */
	@Override
	public void pushLineStyle(@NotNull LineStyle lineStyle) {
		// nothing to do: we ignore linestyle
	}

	/**
	 * Pop a line style.
	 *
	 * @see ShapeDrawer#popLineStyle()
	 */
	@Override
	public void popLineStyle() {
		// nothing to do: we ignore linestyle
	}

	/**
	 * @see ShapeDrawer#pushTransform(AffineTransform)
	 */
	@Override
	public void pushTransform(@NotNull AffineTransform transform) {
		// The top transform is copied before concatenating, so lower frames and transforms already
		// stored in hits stay unchanged. concatenate applies the new transform to shape
		// coordinates first, then the accumulated one.
		AffineTransform prevTrafo = new AffineTransform(transformStack.peek());
		prevTrafo.concatenate(transform);
		transformStack.push(prevTrafo);
	}

	/**
	 * @see ShapeDrawer#popTransform()
	 */
	@Override
	public void popTransform() {
		transformStack.pop();
	}

	/**
	 * @see ShapeDrawer#stroke(Shape)
	 */
	@Override
	public void stroke(@NotNull Shape shape) {
		// The shape is transformed and split into polylines. The first polyline crossing the pick
		// rectangle records one hit and ends the loop, so each stroke call adds at most one hit.
		// The hit stores the untransformed shape.
		for (PolylineShape polylineShape : GeometryTool.createPolylineShapes(GeometryTool.createGeneralShape(shape, Matrix3X2.fromAffineTransform(transformStack.peek())))) {
			if (polylineShape.isCuttingThrough(pickRectangle)) {
				addHit(shape, false);
				break;
			}
		}
	}

	/**
	 * Add a {@link Hit} to our list.
	 *
	 * @param shape       The catching shape.
	 * @param isFilled    If the shape got caught fill area (<code>true</code>) or stroke line (<code>false</code>).
	 */
	private void addHit(@NotNull Shape shape, boolean isFilled) {
		// The hit gets the current top color and transform instances; the entity stack is copied
		// inside Hit.
		hitList.add(new Hit(shape, isFilled, entityStack, colorStack.peek(), transformStack.peek()));
	}

	/**
	 * @see ShapeDrawer#fill(Shape)
	 */
	@Override
	public void fill(@NotNull Shape shape) {
		final Shape trafoShape = GeometryTool.createGeneralShape(shape, Matrix3X2.fromAffineTransform(transformStack.peek()));
		// Filled shapes hit on any overlap of their area with the pick rectangle. As in stroke,
		// the hit stores the untransformed shape.
		if (trafoShape.intersects(pickRectangle))
			addHit(shape, true);
	}

	/**
	 * Get the {@link Hit}ites.
	 * 
	 * @return The {@link Hit}ites covering {@link #pickRectangle}.
	 */
	@NotNull
	public List<Hit> getHitList() {
		// Returns the live list, with hits in drawing order.
		return hitList;
	}

	/**
	 * A resulting shape.
	 * 
	 */
	public static class Hit {
		/**
		 * The shape.
		 */
		@NotNull
		private final Shape shape;

		/**
		 * Knower if the shape is filled (<code>true</code>) or stroked (<code>false</code>).
		 *
		 */
		private final boolean filled;

		/**
		 * The path to the entity.
		 *
		 */
		@NotNull
		private final List<AcEntity<?>> entityPath;

		/**
		 * The shape's color.
		 *
		 */
		@NotNull
		private final Color color;

		/**
		 * The shape's (current) transformation.
		 */
		@NotNull
		private final AffineTransform transformation;

		/**
		 * Create a hit.
		 *
		 * @param shape          The shape.
		 * @param filled         Flag if we have been hit filled (<code>true</code>) or stroked (<code>false</code>).
		 * @param entityStack    The current entity stack in sight.
		 * @param color          The current {@link Color}.
		 * @param transformation The current {@link AffineTransform}.
		 */
		Hit(@NotNull Shape shape, boolean filled,
		    @NotNull Stack<AcEntity<?>> entityStack,
		    @NotNull Color color,
		    @NotNull AffineTransform transformation)
		{
			this.shape = shape;
			this.filled = filled;
			// The path runs from the stack bottom to the top. The predicate drops an entity
			// identical to the one just before it, so [A, A, B] becomes [A, B], while [A, B, A] is
			// kept as is.
			this.entityPath = Types.filter(new ArrayList<AcEntity<?>>(entityStack.size()), entityStack, new Predicate1<AcEntity<?>>() {
				private AcEntity<?> lastEntity = null;
				@Override
				public boolean test(AcEntity<?> parameter) {
					if (lastEntity == parameter)
						return false;
					lastEntity = parameter;
					return true;
				}
			});
			this.color = color;
			this.transformation = transformation;
		}

		/**
		 * Get the hit {@link Shape}.
		 *
		 * @return The hit {@link Shape}.
		 */
		@NotNull
		public Shape getShape() {
			return shape;
		}

		/**
		 * The entity path of the {@link AcEntity}es hit.
		 *
		 * @return The entity path of the {@link AcEntity}es hit.
		 */
		@NotNull
		public List<AcEntity<?>> getEntityPath() {
			return entityPath;
		}

		/**
		 * Get the filled flag.
		 *
		 * @return The "filled" flag.
		 */
		public boolean isFilled() {
			return filled;
		}

		/**
		 * Get the hit {@link Shape} {@link Color}.
		 *
		 * @return The hit {@link Shape} {@link Color}.
		 */
		@NotNull
		public Color getColor() {
			return color;
		}

		/**
		 * Get the shape's current {@link AffineTransform}.
		 *
		 * @return The shape's current {@link AffineTransform}.
		 */
		@NotNull
		public AffineTransform getTransformation() {
			return transformation;
		}
	}
}
