package de.torrino.ac.database;

import unnamed.DrawableShape;

/**
 * One element of a linetype.
 * This dash element has a given length and does not actually draw anything.
 */
public class LengthDashElement implements DashElement {
	private final double length;

	public LengthDashElement(double length) {
		this.length = length;
	}

	/**
	 * Always null, so ScaledDashIterator gives such elements no pen.
	 */
	@Override
	public DrawableShape<?> getPen() {
		return null;
	}
}
