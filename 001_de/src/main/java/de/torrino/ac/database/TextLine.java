/*
 * Lays out one line of text and places the caller's point for the next line. Unless spacing is
 * exact, applyScale shifts the line so its layout box fits the reference heights from getSecond
 * and getThird. It then advances the point by scale times getFirst. The fields accumulated and
 * setSize track the line origin.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.LinkedList;

import unnamed.AbstractPoint2;
import unnamed.AwtPoint2D;
import unnamed.BoundingBox2D;
import unnamed.Box2D;
import unnamed.EnumFlags;
import unnamed.ShapeData;
import unnamed.Vector2D;

/**
* Text sequence that is bounded by geometric properties.
*/
class TextLine extends TextSequence {

	private final boolean exact;
	private final double scale;
	private final double height;

	private final Vector2D lowerBound;
	private final Vector2D upperBound;
	private final Vector2D leftBound;
	private final Vector2D rightBound;
	private final Box2D clipBox;

	/**
	 * Origin of the current line. The setSize override keeps it in step with the content, so
	 * bounds are measured relative to it.
	 */
	private final AwtPoint2D accumulated = new AwtPoint2D();

	/**
	* Constructor
	*/
	TextLine(CharacterFormat context, TextLayoutSettings dimensions) {
		super(true, false, context);

		// With exact spacing, applyScale skips both fit shifts and makes only the fixed advance.
		exact = dimensions.getSpacingStyle() == LineSpacingStyle.Exact;
		scale = dimensions.getLineSpacingFactor();
		height = context.getHeight();

		upperBound = MTextLayout.heightOffset(context);
		clipBox = MTextLayout.buildLineSegment(context);
		lowerBound = MTextLayout.descentOffset(context);
		leftBound = MTextLayout.widthOffset(context);
		rightBound = MTextLayout.ascentOffset(context);
	}

	@Override
	public void applyScale(AwtPoint2D to, double height) {
		double absolute = this.height;

		// super gets a new point built from to, so its changes never move to, and it uses the
		// height from the format rather than the argument.
		super.applyScale(new AwtPoint2D(to), absolute);

		accumulated.set((AbstractPoint2) to);

		if (!exact) {
			if (!segments.isEmpty()) {
				Box2D v = super.getLayout(setA);
				if (v.isClosed()) {
					final ShapeData c = this.getSecond();
					if (c != null) {
						// Example: top 5, origin 1 and reference 3 give 4 > 3, so the shift is 3 -
						// 5 + 1 = -1, applied to the content, the origin and to.
						if (v.getMax().getY() - accumulated.y > c.getY()) {
							// move line up
							double hoch = c.getY() - v.getMax().getY() + accumulated.y;
							setSize(0, hoch);
							to.translate(0, hoch);
						}
					}
				}
			}
		}

		final ShapeData bounds = getFirst();
		if (bounds == null) {
			return;
		}

		if (!exact) {
			if (!segments.isEmpty()) {
				Box2D v = super.getLayout(setA);
				if (v.isClosed()) {
					final ShapeData c = this.getThird();
					if (c != null) {
						// Example: origin 0, bottom -4 and reference 3 give 4 > 3 and a shift of 3
						// - 0 - 4 = -1; only to moves.
						if (accumulated.y - v.getMin().getY() > c.getY()) {
							// move line down
							double runter = c.getY() - accumulated.y + v.getMin().getY();
							to.translate(0, runter);
						}
					}
				}
			}
		}

		// With scale 1.5 and a reference of (0, -2), to moves by (0, -3).
		to.translate(scale * bounds.getX(), scale * bounds.getY());
	}

	@Override
	public Box2D getLayout(EnumFlags<BreakRule> breakRules) {
		Box2D v = super.getLayout(breakRules);
		// If super returns an open box, clipBox plus the upper bound, moved to the current origin,
		// gives an empty line its extent.
		if (!v.isClosed()) {
			BoundingBox2D box = new BoundingBox2D(clipBox);
			box.addPoint(new AwtPoint2D(upperBound));
			box.translate(accumulated.x, accumulated.y);
			v = box;
		}
		return v;
	}

	@Override
	public void setSize(double dx, double dy) {
		super.setSize(dx, dy);
		accumulated.translate(dx, dy);
	}

	@Override
	public ShapeData getFirst() {
		Vector2D s = maxLowerBounds();
		return s != null ? s : upperBound;
	}

	@Override
	public ShapeData getSecond() {
		Vector2D s = maxUpperBounds();
		return s != null ? s : lowerBound;
	}

	@Override
	public ShapeData getThird() {
		Vector2D s = maxNominalBounds();
		return s != null ? s : leftBound;
	}

	@Override
	protected TextSequence newSequence(boolean hasValue) {
		TextSequence value = null;
		try {
			// The clone gets its own empty segments list; if cloning fails, the error is logged
			// and null is returned.
			value = (TextSequence) this.clone();
			value.segments = new LinkedList<>();
		} catch (CloneNotSupportedException ignore) {
			Debug.error(ignore);
		}
		return value;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
