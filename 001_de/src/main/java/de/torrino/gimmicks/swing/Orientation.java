/*
 * Pairs each orientation with the axis behaviour that reads and sets its length.
 */
package de.torrino.gimmicks.swing;

enum Orientation {
	Horizontally(new HorizontalAxis()) , Vertically(new VerticalAxis());

	final AxisBehavior axisBehavior;

	Orientation(final AxisBehavior axisBehavior) {
		this.axisBehavior = axisBehavior;
	}
}
