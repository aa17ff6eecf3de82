package de.torrino.ac.database;

import unnamed.AwtPoint2D;
import unnamed.ModelEvent;

/**
 * A vertex of a polyline hatch boundary: a point and a bulge value.
 */
public class HatchVertex
{
	private final AwtPoint2D point;
	private double bulge;

	/**
	 * Instantiates a vertex with the given X coordinate and Y set to 0.
	 */
	private HatchVertex(double x)
	{
		// Y and bulge stay 0 here until setY and setBulge assign them.
		point = new AwtPoint2D(x, 0.);
	}

	/**
	 * Instantiates a new vertex.
	 *
	 * @param point  the vertex point
	 * @param bulge  the bulge
	 */
	public HatchVertex(final ModelEvent point, double bulge)
	{
		this(point.getX(), point.getY(), bulge);
	}

	/**
	 * Instantiates a new vertex.
	 *
	 * @param x  the X coordinate
	 * @param y  the Y coordinate
	 * @param bulge  the bulge
	 */
	public HatchVertex(double x, double y, double bulge)
	{
		this.point = new AwtPoint2D(x, y);
		this.bulge = bulge;
	}

	/**
	 * Copy constructor.
	 * 
	 * @param other original, to be copied
	 */
	public HatchVertex(HatchVertex other)
	{
		// The copy gets its own point, so changing one vertex's Y does not affect the other.
		this.point = new AwtPoint2D(other.point);
		this.bulge = other.bulge;
	}

	/**
	 * Assigns the Y value.
	 */
	void setY(double y)
	{
		point.y = y;
	}

	/**
	 * Sets the bulge.
	 */
	void setBulge(double bulge)
	{
		this.bulge = bulge;
	}

	/**
	 * Gets the polygon point.
	 *
	 * @return the point
	 */
	public ModelEvent getPoint()
	{
		// Returns the stored point itself, not a copy.
		return point;
	}

	/**
	 * Gets the bulge.
	 *
	 * @return the bulge
	 */
	public double getBulge()
	{
		return bulge;
	}
}
