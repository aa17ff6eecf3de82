/*
 * Immutable record of a table break range: a 3D position plus start and end indices.
 */
package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

public final class BreakRange
{
	@NotNull
	private final IPoint3D position;
	private final int startIndex;
	private final int endIndex;

	public BreakRange(@NotNull final IPoint3D position, int startIndex, int endIndex)
	{
		// Keeps the result of getCopy rather than the caller's point.
		this.position = position.getCopy();
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	@NotNull
	public IPoint3D getPosition()
	{
		return position;
	}

	public int getStartIndex()
	{
		return startIndex;
	}

	public int getEndIndex()
	{
		return endIndex;
	}
}
