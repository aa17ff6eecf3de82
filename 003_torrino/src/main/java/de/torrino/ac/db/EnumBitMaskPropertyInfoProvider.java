package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.i18n.I18n;
import de.torrino.util.BitFlag;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

/**
 * A {@link PropertyInfoProvider} for enum bit masks.
 * @param <E> the used enum
 */
public class EnumBitMaskPropertyInfoProvider<E extends Enum<E> & BitFlag & SimpleI18nTagProvider> implements PropertyInfoProvider
{
    static final String I18N_TAG_FLAG_ON = "EnumBitMaskPropertyInfoProvider#FlagOn";
    static final String I18N_TAG_FLAG_OFF = "EnumBitMaskPropertyInfoProvider#FlagOff";

    @NotNull
    final Iterable<E> values;
    @NotNull
    private final EnumBitMask<E> flags;
    @NotNull
    private final EnumBitMask<E> possible;

    /**
     * Creates a provider.
     * @param values the enum values to check
     * @param flags the flags used
     */
    public EnumBitMaskPropertyInfoProvider(@NotNull E[] values, @NotNull EnumBitMask<E> flags)
    {
        // Without an explicit set, every given value counts as possible, so each one is listed.
        this(values, flags, EnumBitMask.combine(values));
    }

    /**
     * Creates a provider.
     * @param values the enum values to check
     * @param flags the flags used
     */
    public EnumBitMaskPropertyInfoProvider(@NotNull Iterable<E> values, @NotNull EnumBitMask<E> flags)
    {
        this(values, flags, EnumBitMask.combine(values));
    }

    /**
     * Creates a provider.
     * @param values the enum values to check
     * @param flags the flags used
     * @param possible the set of possible flags
     */
    public EnumBitMaskPropertyInfoProvider(@NotNull E[] values, @NotNull EnumBitMask<E> flags, @NotNull EnumBitMask<E> possible)
    {
        this(Types.asList(values), flags, possible);
    }

    /**
     * Creates a provider.
     * @param values the enum values to check
     * @param flags the flags used
     * @param possible the set of possible flags
     */
    @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
    public EnumBitMaskPropertyInfoProvider(@NotNull Iterable<E> values, @NotNull EnumBitMask<E> flags, @NotNull EnumBitMask<E> possible)
    {
        this.values = values;
        this.flags = flags;
        this.possible = possible;
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> collector)
    {
        for (E value : this.values)
        {
            // Values outside possible are left out entirely, not shown as off.
            if (possible.isSet(value))
            {
                boolean isSet = flags.isSet(value);
                // One entry per value, labelled by its i18n tag, with a localized on/off text.
                collector.accept(ObjectPropertyInfo.get(value.getI18nTag(), I18n.getString(isSet ? I18N_TAG_FLAG_ON : I18N_TAG_FLAG_OFF)));
            }
        }
    }

    @Override
    public String toString()
    {
        return flags.toString();
    }

    /**
     * Creates a PropertyInfoProvider, which doesn't use I18nTagProvider to obtain
     * the names, but just returns the <code>"raw"</code> names.
     * @param flags the flags used
     * @param values the enum values to list
     * @return the provider
     */
    @NotNull
    public static <F extends Enum<F> & BitFlag> PropertyInfoProvider rawProvider(@NotNull EnumBitMask<F> flags, @NotNull Iterable<F> values)
    {
        // There is no possible filter here, so every value passed in is listed, using its enum
        // constant name.
        return propertyInfoConsumer -> {
            for (F value : values)
            {
                boolean on = flags.isSet(value);
                propertyInfoConsumer.accept(ObjectPropertyInfo.getDirect(value.name(), I18n.getString(on ? I18N_TAG_FLAG_ON : I18N_TAG_FLAG_OFF)));
            }
        };
    }

    /**
     * Creates a PropertyInfoProvider for all constants of an enum class, which
     * just returns the <code>"raw"</code> names.
     * @param flags the flags used
     * @param clazz the enum class
     * @return the provider
     */
    @NotNull
    public static <F extends Enum<F> & BitFlag> PropertyInfoProvider rawProvider(@NotNull EnumBitMask<F> flags, @NotNull Class<F> clazz)
    {
        return rawProvider(flags, Indexable.viewArray(clazz.getEnumConstants()));
    }
}
