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
	void setUuid(String text);

	/**
	 * Sets the character set.
	 * @param charset the character set
	 */
	void setAcisCodeVersion(short charset);

	/**
	 * Returns the style.
	 * @return the style
	 * @throws SatException on failure
	 */
	SatLoader getSatData() throws SatException;

	/**
	 * Sets the style.
	 * @param style the style to set
	 */
	void setSatData(SatLoader style);

	/**
	 * Sets the big font name.
	 * @param text the font name
	 * @throws SatException on failure
	 */
	void setSatText(String text) throws SatException;

	/**
	 * Returns the width factors.
	 * @return the width factors
	 */
	String[] getSatLines();

	/**
	 * Sets the typeface.
	 * @param text the typeface
	 */
	void addLine(String text);

	/**
	 * Sets the path.
	 * @param text a path
	 */
	void appendToLastLine(String text);

	/**
	 * Completes reading of the data. AcisUuidData has nothing left to do here and leaves this
	 * method empty.
	 */
	void finishReading();

	/**
	 * Callers should continue with the returned source, which is tied to the given session.
	 */
	AcisData bindSession(CopyContext session);
}
