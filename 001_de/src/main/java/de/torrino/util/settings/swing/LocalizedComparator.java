/*
 * A comparator over preference items whose order can depend on a locale that is set beforehand.
 */
package de.torrino.util.settings.swing;

import java.util.Comparator;
import java.util.Locale;

import unnamed.PreferenceItem;

public interface LocalizedComparator<T> extends Comparator<PreferenceItem<T>>
{
	public void setLocale(Locale loc);
}
