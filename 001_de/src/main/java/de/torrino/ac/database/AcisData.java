package de.torrino.ac.database;

import unnamed.ObjectVisitor;
import unnamed.SatException;
import unnamed.SatLoader;

/**
 * Combines node collecting and object visiting with the text style settings: fonts, charset, style
 * and path.
 */
public interface AcisData extends NodeCollector, ObjectVisitor
{
	/**
	 * Sets the font name.
	 * @param text the font name
	 */
	void setFontName(String text);

	/**
	 * Sets the character set.
	 * @param charset the character set
	 */
	void setCharset(short charset);

	/**
	 * Returns the style.
	 * @return the style
	 * @throws SatException on failure
	 */
	SatLoader getStyle() throws SatException;

	/**
	 * Sets the style.
	 * @param style the style to set
	 */
	void setStyle(SatLoader style);

	/**
	 * Sets the big font name.
	 * @param text the font name
	 * @throws SatException on failure
	 */
	void setBigFontName(String text) throws SatException;

	/**
	 * Returns the width factors.
	 * @return the width factors
	 */
	String[] getWidthFactors();

	/**
	 * Sets the typeface.
	 * @param text the typeface
	 */
	void setTypeface(String text);

	/**
	 * Sets the path.
	 * @param text a path
	 */
	void setPath(String text);

	void reset();

	/**
	 * Callers should continue with the returned source, which is tied to the given session.
	 */
	AcisData bindSession(CopyContext session);
}
