/*
 * Turns an enum bit mask into labelled on/off entries, one for each visible constant, in the order
 * of the given items. Constants missing from the visibility mask are skipped. Constructors without
 * a visibility mask make every listed item visible.
 */
package de.torrino.ac.database;

import java.util.Collection;

import de.torrino.i18n.I18n;

import unnamed.BitSetOperations;
import unnamed.CollectionUtil;
import unnamed.EnumFlags;

/**
 * Property info provider for enum bit masks
 */
public class EnumBitMaskPropertyInfoProvider<E extends Enum<E> & BitSetOperations & Labeled> implements NodeCollector
{
    /**
     * Package-private; it is walked again on each collect call.
     */
    final Iterable<E> items;
    private final EnumFlags<E> valueFlags;
    private final EnumFlags<E> visibleFlags;

    public EnumBitMaskPropertyInfoProvider(E[] items, EnumFlags<E> valueFlags)
    {
        // The visibility mask is built from all items, so every item is shown.
        this(items, valueFlags, EnumFlags.ofElements(items));
    }

    public EnumBitMaskPropertyInfoProvider(Iterable<E> items, EnumFlags<E> valueFlags)
    {
        this(items, valueFlags, EnumFlags.ofIterable(items));
    }

    public EnumBitMaskPropertyInfoProvider(E[] items, EnumFlags<E> valueFlags, EnumFlags<E> visibility)
    {
        this(CollectionUtil.asList(items), valueFlags, visibility);
    }

    public EnumBitMaskPropertyInfoProvider(Iterable<E> items, EnumFlags<E> valueFlags, EnumFlags<E> visibility)
    {
        this.items = items;
        this.valueFlags = valueFlags;
        this.visibleFlags = visibility;
    }

    @Override
    public void collect(Collection<Node> entries)
    {
        for (E item : items
             )
        {
            // The visibility mask decides whether an entry appears, and the value mask decides
            // whether it reads on or off.
            if (visibleFlags.contains(item))
            {
                final boolean valueSet = valueFlags.contains(item);
                // The value is a localized on or off string taken from I18n.
                entries.add(ValueEntry.create(item.getLabel(),
                        I18n.getString(valueSet ? "EnumBitMaskPropertyInfoProvider#FlagOn" : "EnumBitMaskPropertyInfoProvider#FlagOff")));
            }
        }
    }

    @Override
    public String toString()
    {
        // Reports only the value mask, not the visibility mask.
        return valueFlags.toString();
    }
}
