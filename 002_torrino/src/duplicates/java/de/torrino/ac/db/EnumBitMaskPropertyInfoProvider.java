/*
 * Turns an EnumBitMask into a list of display properties, one per flag, each pairing the flag's
 * name with a localized on or off text. collectProperties walks the given values in their
 * iteration order, skips any value not set in the possible mask, and tests each remaining value
 * against flags. The static rawProvider methods build the same kind of listing as a lambda that
 * uses the enum constant names and does not filter by a possible mask.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.i18n.I18n;
import de.torrino.util.BitFlag;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

public class EnumBitMaskPropertyInfoProvider<E extends Enum<E> & BitFlag & SimpleI18nTagProvider> implements PropertyInfoProvider {

    /**
     * Keys looked up through I18n for the value text; the instance provider and the raw providers
     * share these two keys.
     */
    static final String I18N_TAG_FLAG_ON  = "EnumBitMaskPropertyInfoProvider#FlagOn";
    static final String I18N_TAG_FLAG_OFF = "EnumBitMaskPropertyInfoProvider#FlagOff";

    @NotNull final Iterable<E> values;
    @NotNull private final EnumBitMask<E> flags;
    /**
     * Mask of flags that may be listed at all; a value not set here is left out of
     * collectProperties even when it is set in flags.
     */
    @NotNull private final EnumBitMask<E> possible;

    public EnumBitMaskPropertyInfoProvider(@NotNull final E[] values, @NotNull EnumBitMask<E> flags) {
        // Without an explicit possible mask, the union of all given values is used, so every value
        // gets listed.
        this(values, flags, EnumBitMask.combine(values));
    }

    public EnumBitMaskPropertyInfoProvider(@NotNull final Iterable<E> values, @NotNull EnumBitMask<E> flags) {
        this(values, flags, EnumBitMask.combine(values));
    }

    public EnumBitMaskPropertyInfoProvider(@NotNull final E[] values, @NotNull EnumBitMask<E> flags, @NotNull EnumBitMask<E> possible) {
        this(Types.asList(values), flags, possible);
    }

    public EnumBitMaskPropertyInfoProvider(@NotNull final Iterable<E> values, @NotNull EnumBitMask<E> flags, @NotNull EnumBitMask<E> possible) {
        super();
        this.values = values;
        this.flags = flags;
        this.possible = possible;
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> propertyInfoConsumer) {
        for (E value : values) {
            if (possible.isSet(value)) {
                boolean on = flags.isSet(value);
                propertyInfoConsumer.accept(ObjectPropertyInfo.get(
                        value.getI18nTag(),
                        I18n.getString(on ? I18N_TAG_FLAG_ON : I18N_TAG_FLAG_OFF)));
            }
        }
    }

    @Override
    public String toString() {
        return flags.toString();
    }

    /**
     * Creates a PropertyInfoProvider, which doesn't use I18nTagProvider to obtain
     * the names, but just returns the <code>"raw"</code> names.
     */
    @NotNull
    public static <F extends Enum<F> & BitFlag> PropertyInfoProvider rawProvider(@NotNull EnumBitMask<F> flags, @NotNull Iterable<F> values) {
        return propertyInfoConsumer -> {
            for (F value : values) {
                boolean on = flags.isSet(value);
                propertyInfoConsumer.accept(ObjectPropertyInfo.getDirect(value.name(), I18n.getString(on ? I18N_TAG_FLAG_ON : I18N_TAG_FLAG_OFF)));
            }
        };
    }

    /**
     * Creates a PropertyInfoProvider, which doesn't use I18nTagProvider to obtain
     * the names, but just returns the <code>"raw"</code> names.
     */
    @NotNull
    public static <F extends Enum<F> & BitFlag> PropertyInfoProvider rawProvider(@NotNull EnumBitMask<F> flags, @NotNull Class<F> clazz) {
        // Lists every constant of the enum class in declaration order.
        return rawProvider(flags, Indexable.viewArray(clazz.getEnumConstants()));
    }
}
