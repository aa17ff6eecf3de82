package de.torrino.acis;

import de.torrino.annotation.NotNull;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;

/**
 * An interval is modeled as a pair of bounds, each prefixed by "I" (unbound) or "F" (bound, followed by a double).
 */
public class BasicAcisInterval extends BasicInterval
{
	/** tokens to be interpreted as unbound (false) / bound (true) */
	public static final AcisBooleanEnum BOUND_BOOL = new BasicAcisBooleanEnum("I", "F");

	/** Creates an interval */
	public BasicAcisInterval(final double start, final double end)
	{
		super(start, end);
	}

	/** Reads an ACIS interval from the input */
	public BasicAcisInterval(@NotNull final AcisReader reader) throws AcisException
	{
		// A missing bound reads as an infinity, e.g. "F 0 I" gives [0, +infinity). The start is
		// read before the end.
		this(
			(reader.readBool(BOUND_BOOL) ? reader.readDouble() : Double.NEGATIVE_INFINITY),
			(reader.readBool(BOUND_BOOL) ? reader.readDouble() : Double.POSITIVE_INFINITY)
		);
	}

	public static void writeInterval(@NotNull final AcisWriter writer, @NotNull final Interval interval)
	{
		if (interval.hasUnboundStart())
		{
			writer.writeBool(BOUND_BOOL, false);
		}
		else
		{
			writer.writeBool(BOUND_BOOL, true);
			writer.writeDouble(interval.getStart());
		}
		if (interval.hasUnboundEnd())
		{
			writer.writeBool(BOUND_BOOL, false);
		}
		else
		{
			writer.writeBool(BOUND_BOOL, true);
			writer.writeDouble(interval.getEnd());
		}
	}
}
