/*
 * Adds preferences persistence to a choice setting, where each choice reads and writes its own
 * stored form under the setting key.
 */
package de.torrino.util.settings.swing;

import java.util.Collection;
import java.util.prefs.Preferences;

import unnamed.MiscPreference;
import unnamed.PreferenceItem;

public class ChoiceSetting<E> extends ChoiceSettingBase<E> implements PersistentSettings, MiscPreference
{
	// -------------------------------------------------------------------------
	//
	//		Konstruktoren
	//
	// -------------------------------------------------------------------------

	public ChoiceSetting(PreferenceItem<E> selected, String key, String prefKey, PreferenceItem<E>... choices)
	{
	    super(selected, key, prefKey, choices);
	}

	public ChoiceSetting(PreferenceItem<E> selected, String key, String prefKey, LocalizedComparator<E> comparator, Collection<PreferenceItem<E>> choices)
	{
	    super(selected, key, prefKey, comparator, choices);
	}

	// -------------------------------------------------------------------------
	//
	//		PersistentSettings Erweiterung
	//
	// -------------------------------------------------------------------------

	@Override
	public void load(Preferences prefs)
	{
	    // Tries the choices in list order and selects the first one whose load returns true; if
	    // none does, the selection stays as it was.
	    for (PreferenceItem<E> choice: getChoiceList())
	    {
		    if (choice.load(prefs, getKey()))
		    {
                setSelected(choice);
	            break;
	        }
	    }
	}

	@Override
	public void save(Preferences prefs)
	{
	    PreferenceItem<E> selected = getSelected();
	    // Needs a non-null selection, because the selected choice writes itself.
	    selected.save(prefs, getKey());
	}
}
