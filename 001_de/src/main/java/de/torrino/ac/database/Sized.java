package de.torrino.ac.database;

/**
* Something with a bulge and widths at its start and end, such as a polyline vertex.
*/
public interface Sized {

	/**
	* Returns the bulge
	*
	* @return the bulge
	*/
	double getBulge();

	/**
	* Returns the start width
	*
	* @return the start width
	*/
	double getStartWidth();

	/**
	* Returns the end width
	*
	* @return the end width
	*/
	double getEndWidth();
}
