package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.util.EnumBitMask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A class the contains data on row and column breaks of a table.
 *
 */
public class BreakData
{
	/**
	 * Defaults are no break options and a left flow direction.
	 */
	@NotNull
	private EnumBitMask<BreakDataOptionFlags> breakDataOptions = BreakDataOptionFlags.NONE;

	@NotNull
	private EnumBitMask<FlowDirectionFlags> flowDirection = FlowDirectionFlags.LEFT;

	private double spacing;
	private int unknownFlags1;
	private int unknownFlags2;

	@NotNull
	private final List<BreakPosition> manualBreaks;

	/**
	 * Creates a new {@code BreakData}.
	 */
	public BreakData()
	{
		// getManualBreaks hands out this list itself, so callers add and remove breaks on it
		// directly.
		this.manualBreaks = new LinkedList<>();
	}

	/**
	 * Creates a copy of an existing {@code BreakData}.
	 * @param that an existing {@code BreakData}.
	 */
	private BreakData(@NotNull final BreakData that)
	{
		// The masks are shared rather than copied; the setters replace them instead of modifying
		// them.
		this.breakDataOptions = that.breakDataOptions;
		this.flowDirection = that.flowDirection;
		this.spacing = that.spacing;
		this.unknownFlags1 = that.unknownFlags1;
		this.unknownFlags2 = that.unknownFlags2;
		// A new list holding the same BreakPosition objects, so adding to or removing from either
		// list leaves the other unchanged.
		this.manualBreaks = new ArrayList<>(that.manualBreaks);
	}

	/**
	 * Gets a deep clone of this {@code BreakData}.
	 * @return a copy of this {@code BreakData} with its own list of the
	 * (immutable) {@link BreakPosition}s
	 */
	@NotNull
	public BreakData getDeepClone()
	{
		return new BreakData(this);
	}

	@NotNull
	public EnumBitMask<BreakDataOptionFlags> getBreakDataOptions()
	{
		return breakDataOptions;
	}

	public void setBreakDataOptions(@NotNull EnumBitMask<BreakDataOptionFlags> breakDataOptions)
	{
		this.breakDataOptions = breakDataOptions;
	}

	@NotNull
	public EnumBitMask<FlowDirectionFlags> getFlowDirection()
	{
		return flowDirection;
	}

	public void setFlowDirection(@NotNull EnumBitMask<FlowDirectionFlags> flowDirection)
	{
		this.flowDirection = flowDirection;
	}

	public double getSpacing()
	{
		return spacing;
	}

	public void setSpacing(double spacing)
	{
		this.spacing = spacing;
	}

	public int getUnknownFlags1()
	{
		return unknownFlags1;
	}

	public void setUnknownFlags1(int unknownFlags1)
	{
		this.unknownFlags1 = unknownFlags1;
	}

	public int getUnknownFlags2()
	{
		return unknownFlags2;
	}

	public void setUnknownFlags2(int unknownFlags2)
	{
		this.unknownFlags2 = unknownFlags2;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	@NotNull
	public List<BreakPosition> getManualBreaks()
	{
		return manualBreaks;
	}
}
