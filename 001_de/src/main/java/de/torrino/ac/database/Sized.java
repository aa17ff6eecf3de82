package de.torrino.ac.database;

/**
* Something with a width, a height and a depth.
*/
public interface Sized {

	/**
	* Returns the width
	*
	* @return the width
	*/
	double getWidth();

	/**
	* Returns the height
	*
	* @return the height
	*/
	double getHeight();

	/**
	* Returns the depth
	*
	* @return the depth
	*/
	double getDepth();
}
