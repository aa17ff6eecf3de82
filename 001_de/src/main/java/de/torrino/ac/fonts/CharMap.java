/*
 * Maps one int character code to another int code.
 */
package de.torrino.ac.fonts;

public interface CharMap {

	int mapChar(int c);

}
