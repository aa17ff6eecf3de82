/*
 * Orders preference items by their names in the given locale, ignoring case.
 */
package de.torrino.util.settings.swing;

import java.util.Locale;

import unnamed.PreferenceItem;

final class LocalizedNameComparator<T> implements LocalizedComparator<T>
{
	private Locale loc;

	@Override
	public void setLocale(Locale loc)
	{
	    this.loc = loc;
	}

	/**
	 * Compariert zwei Choicenamen
	 * @param choice1
	 * @param choice2
	 * @return int
	 */
	public int compareByName(PreferenceItem<T> choice1, PreferenceItem<T> choice2)
	{
	    // loc is null until setLocale is called and is passed to getName as it is. Case is
	    // ignored, so "apple" sorts before "Banana".
	    return choice1.getName(loc).compareToIgnoreCase(choice2.getName(loc));
	}

	@Override
	public int compare(PreferenceItem<T> o1, PreferenceItem<T> o2)
	{
		return compareByName(o1, o2);
	}
}
