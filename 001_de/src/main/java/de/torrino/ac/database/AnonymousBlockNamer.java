package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.Counter;
import unnamed.Cursor2;
import unnamed.SortPair;

/**
 * Handler for name generation of anonymous blocks. Gets the added blocks
 * and updates maxima of the naming indices
 *
 */
public class AnonymousBlockNamer implements ObjectSetListener<Block>
{
	// pattern *U15 *D17 etc.
	private static final Pattern ANONYMOUS_NAME_PATTERN = Pattern.compile("^\\*(\\D+)(\\d+)$");
	/**
	 * Keys are upper-cased prefixes, so *U and *u share one maximum. All access synchronizes on
	 * this map.
	 */
	private final Map<String, Cursor2> maxIndexByName = new HashMap<String, Cursor2>();

	/**
	 * Review the added block for an anonymous block name
	 * @param event source event
	 * @param style added block
	 */
	@Override
	public void onAdded(final ObjectSet<? extends Block> event, final Block style)
	{
		// check whether this is an anonymous block
		if (!style.getBlockFlags().contains(TableFlags.BlockAnonymous))
			return;

		final String blockName = style.getBlockName();
		final SortPair<String, Integer> parsedName = parseAnonymousName(blockName);
		if (parsedName == null)
			return;

		// Upper-cased to match the lookups in nextName and getLastIndex.
		final String prefix = parsedName.first.toUpperCase();
		final int index = parsedName.second;

		synchronized (maxIndexByName)
		{
			Cursor2 maxIndex = maxIndexByName.get(prefix);
			if (maxIndex != null)
			{
				// The stored value only ever rises. A smaller index leaves it unchanged, and since
				// removals do nothing, it never falls.
				if (maxIndex.getCurrentValue() < index)
					maxIndex.setValue(index);
			}
			else
			{
				maxIndexByName.put(prefix, new Counter(index));
			}
		}
	}

	@Override
	public void onRemoved(final ObjectSet<? extends Block> event, final Block block)
	{
		// ignored, no update necessary
	}

	@Override
	public void onReplaced(final ObjectSet<? extends Block> event, final Block oldStyle, final Block newStyle)
	{
		// onRemoved does nothing, so a modification only records the new name.
		onRemoved(event, oldStyle);
		onAdded(event, newStyle);
	}

	@Override
	public Object getKey()
	{
		return this;
	}

	/**
	 * Predict next name for a block
	 * @param blockNamePrefix prefix to make an anonymous block name, anonymous block names are this prefix
	 *        with a number behind
	 * @return the next anonymous name using the last value for the prefix plus 1
	 */
	public String nextName(final String blockNamePrefix)
	{
		final Cursor2 maxIndex;
		synchronized (maxIndexByName)
		{
			maxIndex = maxIndexByName.get(blockNamePrefix.toUpperCase());
		}
		// The name is predicted, not reserved; the maximum grows only when a block with that name
		// is added. For example, after *U15 the call nextName("U") gives "*U16".
		final int idx = maxIndex != null ? maxIndex.getCurrentValue() + 1 : 1;
		// The prefix keeps the case it was given; only the lookup ignores case.
		return String.format("*%s%d", blockNamePrefix, idx);
	}

	/**
	 * Receive the last index that is used for <var>blockNamePrefix</var>
	 * @param blockNamePrefix block name
	 * @return the highest index for anonymous blocks for this name. 0 if no anonymous block name is used for this
	 * block name up to now
	 */
	public int getLastIndex(final String blockNamePrefix)
	{
		synchronized (maxIndexByName)
		{
			final Cursor2 maxIndex = maxIndexByName.get(blockNamePrefix.toUpperCase());
			return maxIndex != null ? maxIndex.getCurrentValue() : 0;
		}
	}

	/**
	 * Split a block name into prefix and number part if it is an anonymous block name
	 * @param blockName block name to parse
	 * @return a split name as pair of prefix and index, or {@code null}
	 */
	public static SortPair<String, Integer> parseAnonymousName(final String blockName)
	{
		final Matcher matcher = ANONYMOUS_NAME_PATTERN.matcher(blockName);
		if (matcher.matches())
		{
			try
			{
				// A name like "*U99999999999" matches the pattern, but its number exceeds int
				// range. The NumberFormatException is logged and null is returned.
				return SortPair.of(matcher.group(1), Integer.parseInt(matcher.group(2)));
			}
			catch (NumberFormatException x)
			{
				Debug.c(x);
			}
		}

		return null;
	}
}
