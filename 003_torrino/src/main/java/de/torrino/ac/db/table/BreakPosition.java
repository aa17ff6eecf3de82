/*
 * Immutable record of one manual table break: a 3D position, a height and raw flags.
 */
package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

public final class BreakPosition implements Cloneable
{
	@NotNull
	private final IPoint3D position;
	private final double height;
	private final int flags;

	public BreakPosition(@NotNull final IPoint3D position, double height, int flags)
	{
		// The point is kept by reference, whereas BreakRange stores a copy.
		this.position = position;
		this.height = height;
		this.flags = flags;
	}

	@NotNull
	public IPoint3D getPosition()
	{
		return position;
	}

	public double getHeight()
	{
		return height;
	}

	public int getFlags()
	{
		return flags;
	}
}
