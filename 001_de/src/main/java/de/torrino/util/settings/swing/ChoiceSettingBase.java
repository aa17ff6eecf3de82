/*
 * Holds a fixed list of choices and one selected choice, and fires a property change when the
 * selection changes to an unequal choice. It builds two editors over the same state: a
 * ComboBoxSettingEditor from createItem, and a menu of radio items from createMenu. Those
 * ChoiceMenuItems write back through setSelected and listen for its events. An optional
 * LocalizedComparator is kept for package code, and createComparator supplies one that orders
 * choices by their localized names.
 */
package de.torrino.util.settings.swing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;

import unnamed.CollectionUtil;
import unnamed.KeyedMenu;
import unnamed.PreferenceItem;

public class ChoiceSettingBase<E> extends BaseLocalizedSetting
{
	// -------------------------------------------------------------------------
	//
	//		Zustandsvariable
	//
	// -------------------------------------------------------------------------

    private final List<PreferenceItem<E>>	choices;
    /**
     * After construction this is replaced only through setSelected.
     */
    private       PreferenceItem<E>			selected;
    /**
     * Set only by the comparator-taking constructor and null otherwise.
     */
    private       LocalizedComparator<E>	comparator;
	/**
	 * Taken from the sorted constructor argument and handed to each ComboBoxSettingEditor; the
	 * shorter constructors pass false.
	 */
	private final boolean					immediate;

	// -------------------------------------------------------------------------
	//
	//		Konstruktoren
	//
	// -------------------------------------------------------------------------

	public ChoiceSettingBase(PreferenceItem<E> selected, String key, String prefKey, PreferenceItem<E>... choices)
	{
		// The varargs form turns the array into a collection and continues with the collection
		// constructor.
		this(selected, key, prefKey, CollectionUtil.asCollection(choices));
	}

	public ChoiceSettingBase(PreferenceItem<E> selected, String key, String prefKey, Collection<PreferenceItem<E>> choices)
	{
	    this(selected, false, key, prefKey, choices);
	}

	public ChoiceSettingBase(PreferenceItem<E> selected, boolean sorted, String key, String prefKey, Collection<PreferenceItem<E>> choices)
	{
	    super(key, prefKey);
	    // Copies the collection in its iteration order, so later changes to the caller's
	    // collection do not affect the choices.
	    this.choices = new ArrayList<PreferenceItem<E>>(choices);
	    // The initial selection is not checked against the list.
	    this.selected = selected;
	    this.immediate = sorted;
	}

	public ChoiceSettingBase(PreferenceItem<E> selected, String key, String prefKey, LocalizedComparator<E> comparator, Collection<PreferenceItem<E>> choices)
	{
	    // Chains through the unsorted constructor, so immediate is false here.
	    this(selected, key, prefKey, choices);
	    this.comparator = comparator;
	}

	// -------------------------------------------------------------------------
	//
	//		Getter und Setter
	//
	// -------------------------------------------------------------------------

	@Override
	public SettingsItem createItem(Locale loc)
	{
	    return new ComboBoxSettingEditor<E>(this, immediate, loc);
    }

    public PreferenceItem<E> getSelected()
    {
    	return selected;
    }

    public List<PreferenceItem<E>> getChoices(Locale loc)
    {
        return getChoiceList();
    }

    public void setSelected(PreferenceItem<E> selected)
    {
    	// Calls equals on the argument, so it must not be null; passing a choice equal to the
    	// current one fires no event.
    	if (!selected.equals(this.selected))
        {
            PreferenceItem<E> oldPref = this.selected;
    		this.selected = selected;
            firePropertyChange(getKey(), oldPref, selected);
        }
    }

	protected List<PreferenceItem<E>> getChoiceList()
	{
	    // A read-only view backed by the list, so callers can iterate it but cannot add or remove
	    // choices.
	    return Collections.unmodifiableList(choices);
	}

	LocalizedComparator<E> getComparator()
	{
	    return comparator;
	}

	// -------------------------------------------------------------------------
	//
	//		Menüitems
	//
	// -------------------------------------------------------------------------

	public JMenuItem createMenu(Locale loc)
	{
		KeyedMenu item = new KeyedMenu(getI18nKey());
		ButtonGroup group = new ButtonGroup();
		// All radio items join one ButtonGroup, so selecting one deselects the rest; items are
		// added in list order.
		for (PreferenceItem<E> choice: choices)
	    {
	        ChoiceMenuItem it = new ChoiceMenuItem(this, choice, loc);
		    item.add(it);
		    group.add(it);
	    }
		return item;
	}


	// -------------------------------------------------------------------------
	//
	//		Statische Methoden
	//
	// -------------------------------------------------------------------------

	static public <T> LocalizedComparator<T> createComparator()
	{
		return new LocalizedNameComparator<T>();
	}
}
