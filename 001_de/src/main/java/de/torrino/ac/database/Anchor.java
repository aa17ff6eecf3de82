package de.torrino.ac.database;

/**
 * Column, row and owner are fixed at construction and never change.
 */
public class Anchor {
	private final int column;
	private final int row;
	private final Material owner;


	/**
	 * Creates an anchor.
	 *
	 * @param col the column
	 * @param pos the row
	 * @param owner the referenced object
	 */
	public Anchor(int col, int pos, Material owner) {
		this.column = col;
		this.row = pos;
		this.owner = owner;
	}
}
