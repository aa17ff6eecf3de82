/*
 * Six table border lines: three horizontal and three vertical, outer and internal.
 */
package de.torrino.ac.database;

public enum BorderSide {
	HorizontalTop,
	HorizontalInternal,
	HorizontalBottom,
	VerticalLeft,
	VerticalInternal,
	VerticalRight,
}
