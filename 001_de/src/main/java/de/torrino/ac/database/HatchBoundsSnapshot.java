package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.Collections2;
import unnamed.ModelEvent;
import unnamed.ShapeData;

/**
 * Holds a list of points and two offset vectors of a hatch boundary.
 */
public class HatchBoundsSnapshot
{
	/** Copies of the points. */
	List<ModelEvent> points;

	/** The first offset. */
	ShapeData firstOffset;

	/** The second offset. */
	ShapeData secondOffset;

	/** Create a snapshot instance with the given data. */
	public HatchBoundsSnapshot(Collection<? extends ModelEvent> pts, ShapeData firstOffset, ShapeData secondOffset)
	{
		// The points go into a new list sized to the input, so later changes to the caller's
		// collection do not reach this list.
		points = Collections2.transform(new ArrayList(pts.size()), pts, ModelEvent.FACTORY);
		this.firstOffset = firstOffset.getCopy();
		this.secondOffset = secondOffset.getCopy();
	}

	/** Create an empty snapshot instance. */
	private HatchBoundsSnapshot(int capacity)
	{
		points = new ArrayList<ModelEvent>(capacity);
		// The empty snapshot starts with NAN_VECTOR for both offsets and no points.
		this.firstOffset = ShapeData.NAN_VECTOR;
		this.secondOffset = ShapeData.NAN_VECTOR;
	}

	/** Create a deep copy of the given snapshot. */
	public HatchBoundsSnapshot(HatchBoundsSnapshot po)
	{
		// The copy goes through the public constructor, so the points are copied again.
		this(po.points, po.firstOffset, po.secondOffset);
	}
}
