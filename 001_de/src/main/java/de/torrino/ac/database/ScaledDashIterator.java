package de.torrino.ac.database;

import unnamed.DrawableShape;
import unnamed.Transform3D;
import unnamed.Transforms;

class ScaledDashIterator extends DashIterator {
	final ScaledLinetype owner;

	/**
	 * Pens of the dash elements, transformed by the linetype scale,
	 * or null if no element has a pen.
	 */
	private final DrawableShape<?>[] dashPens;

	/**
	 * Creates a dash iterator which also delivers the pens of the dash elements.
	 *
	 * @param pattern the linetype to iterate over
	 * @param clipRadius the length to iterate.
	 * @param multipleOnly whether the pattern is stretched to a whole number of repetitions
	 * @param scale linetype scale applied to the pens
	 */
	ScaledDashIterator(ScaledLinetype pattern, double clipRadius, boolean multipleOnly, double scale) {
		super(pattern, clipRadius, multipleOnly);
		this.owner = pattern;

		DrawableShape[] pensTmp = null;
		DashElement[] elements = owner.lineType.getElements();
		assert elements != null;
		Transform3D xform = null;

		// The pen array and the transform are created only when the first pen is found. A scale of
		// 1 uses the identity transform.
		for ( int dodge = elements.length - 1; dodge >= 0; --dodge ) {
			DrawableShape pen = elements[dodge].getPen();
			if ( pen != null ) {
				if ( pensTmp == null ) {
					pensTmp = new DrawableShape[elements.length];
					xform = scale != 1 ? Transforms.uniformScale3D(scale) : Transform3D.IDENTITY;
				}
				pensTmp[dodge] = pen.transformed(xform);
			}
		}
		dashPens = pensTmp;
	}

	@Override
	public Spacing getSpacing() {
		// Read index before super.getSpacing() increments it, so the pen matches the element just
		// returned.
		int currentIndex = index;
		Spacing result = super.getSpacing();
		if ( dashPens != null ) {
			// The modulo maps the running index onto element positions. For example, with 4
			// elements, index 5 uses pen 1.
			DrawableShape pen = dashPens[currentIndex % dashPens.length];
			if ( pen != null ) {
				result = new Spacing(result.getValue(), pen);
			}
		}
		return result;
	}
}
