/*
 * Wraps a straight-line curve primitive as a curve entity. Projection, point evaluation and bounds
 * are all delegated to that primitive, which the constructor creates so that every instance owns
 * its own.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.primitives.curves.AcisStraightPrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Bounds3D;
import de.torrino.trafo.IPoint3D;

/**
 * An ACIS straight.
 * <p>
 * Covers ACIS &quot;<b>straight</b>&quot; tag.
 *
 */
public class AcisStraight extends AcisCurve<AcisStraightPrimitive>
{
	public static final String TAG_NAME = combineClass("straight", "curve");

	public AcisStraight(final @NotNull AcisFile file)
	{
		super(file, new AcisStraightPrimitive());
	}

	@Override
	public double project(final @NotNull IPoint3D p)
	{
		// Returns the curve parameter that the primitive computes for p. calcPoint maps such a
		// parameter back to a point on the line.
		return getCurvePrimitive().project(p);
	}

	@Override
	public @NotNull IPoint3D calcPoint(final double u)
	{
		return getCurvePrimitive().calcPoint(u);
	}

	@Override
	public @NotNull Bounds3D getFastBounds()
	{
		return getCurvePrimitive().getFastBounds();
	}

	@Override
	public @NotNull String getTag(final int fileVersion)
	{
		return TAG_NAME;
	}

	@Override
	public void accept(final @NotNull AcisEntityVisitor visitor)
	{
		visitor.visit(this);
	}
}
