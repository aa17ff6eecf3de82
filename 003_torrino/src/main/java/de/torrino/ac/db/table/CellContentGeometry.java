package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;

/**
 * Geometry of the content of a table cell, as stored with a cell format.
 */
public class CellContentGeometry
{
	/**
	 * Both vectors stay null until their setters run. The doubles and flags start at zero.
	 */
	private IVector3D distanceToTopLeft;
	private IVector3D distanceToCenter;
	private double contentWidth;
	private double contentHeight;
	private double width;
	private double height;
	/**
	 * Kept as set, not interpreted.
	 */
	private int unknownFlags;

	/**
	 * Set the distance from the cell's top left corner to the content.
	 * @param distance the distance vector
	 */
	public void setDistanceToTopLeft(@NotNull IVector3D distance)
	{
		// Stores the vector reference as given.
		this.distanceToTopLeft = distance;
	}

	/**
	 * Set the distance from the cell's center to the content.
	 * @param distance the distance vector
	 */
	public void setDistanceToCenter(@NotNull IVector3D distance)
	{
		this.distanceToCenter = distance;
	}

	/**
	 * Set the width of the content.
	 * @param contentWidth the width
	 */
	public void setContentWidth(double contentWidth)
	{
		// The content size is kept apart from the cell size set by setWidth and setHeight.
		this.contentWidth = contentWidth;
	}

	/**
	 * Set the height of the content.
	 * @param contentHeight the height
	 */
	public void setContentHeight(double contentHeight)
	{
		this.contentHeight = contentHeight;
	}

	/**
	 * Set the width of the cell.
	 * @param width the width
	 */
	public void setWidth(double width)
	{
		this.width = width;
	}

	/**
	 * Set the height of the cell.
	 * @param height the height
	 */
	public void setHeight(double height)
	{
		this.height = height;
	}

	/**
	 * Set the unknown flags.
	 * @param unknownFlags the flags
	 */
	public void setUnknownFlags(int unknownFlags)
	{
		this.unknownFlags = unknownFlags;
	}
}
