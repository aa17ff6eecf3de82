package de.torrino.acis;

import de.torrino.annotation.NotNull;

/**
 * The usual 2-entry structure with a false and a true value.
 */
public class BasicAcisBooleanEnum implements AcisBooleanEnum
{
	@NotNull
	private final String[] tags;


	/**
	 * Creates a boolean enum from its two tags.
	 *
	 * @param falseTag the tag for the false value (SAT format)
	 * @param trueTag  the tag for the true value (SAT format)
	 */
	public BasicAcisBooleanEnum(@NotNull final String falseTag, @NotNull final String trueTag)
	{
		// Index 0 holds the false tag and index 1 the true tag. Both getTag and getValue rely on
		// this order.
		this.tags = new String[] {falseTag, trueTag};
	}

	@Override
	@NotNull
	public String getTag(final boolean value)
	{
		return this.tags[value ? 1 : 0];
	}

	@Override
	public boolean getValue(@NotNull final String tag) throws AcisException
	{
		// Matching is exact and case sensitive. Any other text throws.
		if (tag.equals(tags[0]))
		{
			return false;
		}

		if (tag.equals(tags[1]))
		{
			return true;
		}

		throw new SatFormatException(String.format("Unknown tag %s, expected %s or %s!", tag, tags[0], tags[1]));
	}

	@Override
	@NotNull
	public String[] getEnumValues()
	{
		return this.tags;
	}
}
