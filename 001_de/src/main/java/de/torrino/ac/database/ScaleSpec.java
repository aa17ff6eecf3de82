/*
 * Provides fixed text layout settings: the given document, the scale used as text height, AtLeast
 * spacing and a spacing factor of 1.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * A trivial implementation of a {@code ScaleSource}.
 */
final class ScaleSpec implements TextLayoutSettings
{
	final Document context;
	final double scale;

	ScaleSpec(Document context, double scale) {
		this.context = context;
		this.scale = scale;
	}

	@Override public Document getDrawing() { return context; }
	/**
	 * The scale passed to the constructor serves as the text height.
	 */
	@Override public double getTextHeight() { return scale; }
	@Override public LineSpacingStyle getSpacingStyle() { return LineSpacingStyle.AtLeast; }
	@Override public double getLineSpacingFactor() { return 1; }
}
