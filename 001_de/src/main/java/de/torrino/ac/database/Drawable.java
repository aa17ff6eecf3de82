/*
 * Contract for objects that build a TextRun from a FontSource and expose TextStyle metrics.
 */
package de.torrino.ac.database;

import de.torrino.ac.fonts.FontSource;

public interface Drawable
{
	TextRun createFont(FontSource fontSource);

	TextStyle getTextMetrics();
}
