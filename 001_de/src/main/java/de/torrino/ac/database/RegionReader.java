package de.torrino.ac.database;

import java.io.IOException;

/**
 * Basic interface for source of visual style region data
 */
public interface RegionReader
{
	boolean atEnd();
	short readGroupCode();
	short readShort();
	int readInt();
	double readDouble();
	/**
	 * Only the colour and string reads declare IOException; the numeric reads declare none.
	 */
	Colour readColour() throws IOException;
	String readString() throws IOException;
}
