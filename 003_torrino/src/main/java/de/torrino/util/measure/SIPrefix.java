/*
 * Models the twenty SI decimal prefixes plus an empty one as fixed instances, each holding a
 * symbol, an untranslated name and a multiplication factor. A static map from the first character
 * of each symbol to its candidate prefixes lets getPrefix(String) recognise the prefix at the
 * start of a string such as "km". Display names come from the resource bundles registered in the
 * first static block, looked up under I18N_PREFIX plus the untranslated name. toString returns
 * that untranslated name, and the bundles use it to build the same keys.
 */
package de.torrino.util.measure;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.i18n.I18n;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * SI prefix with its factor.
 */
public final class SIPrefix {
    /**
     * Package-visible so the resource bundles can build keys that match the ones getName looks up,
     * e.g. "SI_PREFIX_kilo".
     */
    static final String I18N_PREFIX = "SI_PREFIX_";

    static {
        // Runs when the class is initialized, so the bundle base is registered before any getName
        // call on these constants.
        I18n.addAppResourceBase("de.torrino.util.measure.UtilMeasureResourceBundle");
    }

    public final static SIPrefix DECI = new SIPrefix("deci", "d", 0.1);
    public final static SIPrefix CENTI = new SIPrefix("centi", "c", 0.01);
    public final static SIPrefix MILLI = new SIPrefix("milli", "m", 0.001);
    public final static SIPrefix MICRO = new SIPrefix("micro", "\u00b5", 0.000001);
    public final static SIPrefix NANO = new SIPrefix("nano", "n", 0.000000001);
    public final static SIPrefix PICO = new SIPrefix("pico", "p", 0.000000000001);
    public final static SIPrefix FEMTO = new SIPrefix("femto", "f", 0.000000000000001);
    public final static SIPrefix ATTO = new SIPrefix("atto", "a", 0.000000000000000001);
    public final static SIPrefix ZEPTO = new SIPrefix("zepto", "z", 0.000000000000000000001);
    public final static SIPrefix YOCTO = new SIPrefix("yocto", "y", 0.000000000000000000000001);
    /**
     * Has factor 1 and an empty name and symbol. It is left out of the lookup map because
     * charAt(0) on its empty symbol would throw, so getPrefix never returns it.
     */
    public final static SIPrefix NO_PREFIX = new SIPrefix("", "", 1);
    public final static SIPrefix DECA = new SIPrefix("deca", "da", 10);
    public final static SIPrefix HECTO = new SIPrefix("hecto", "h", 100);
    public final static SIPrefix KILO = new SIPrefix("kilo", "k", 1000);
    public final static SIPrefix MEGA = new SIPrefix("mega", "M", 1000000);
    public final static SIPrefix GIGA = new SIPrefix("giga", "G", 1000000000);
    /**
     * Literals from here on carry d because they exceed the int range. All factors are stored as
     * doubles, so sub-unit factors such as 0.1 are binary approximations.
     */
    public final static SIPrefix TERA = new SIPrefix("tera", "T", 1000000000000d);
    public final static SIPrefix PETA = new SIPrefix("peta", "P", 1000000000000000d);
    public final static SIPrefix EXA = new SIPrefix("exa", "E", 1000000000000000000d);
    public final static SIPrefix ZETTA = new SIPrefix("zetta", "Z", 1000000000000000000000d);
    public final static SIPrefix YOTTA = new SIPrefix("yotta", "Y", 1000000000000000000000000d);

    /**
     * Within each bucket, prefixes keep the order of the array in the static block below.
     */
    private static final Map<Character, SIPrefix[]> CHAR_TO_PREFIXES;

    static {
        // Must follow the constant declarations: static initializers run in text order, so placing
        // this earlier would read null constants.
        CHAR_TO_PREFIXES = new HashMap<Character, SIPrefix[]>();
        // DECA comes before DECI, so the 'd' bucket is [DECA, DECI]. "dam" then resolves to DECA,
        // while "dm" does not start with "da" and falls through to DECI.
        for (SIPrefix prefix : new SIPrefix[]{DECA, HECTO, KILO, MEGA, GIGA, TERA, PETA, EXA, ZETTA, YOTTA, DECI, CENTI, MILLI, MICRO, NANO, PICO, FEMTO, ATTO, ZEPTO, YOCTO}) {
            final Character c = prefix.getPrefix().charAt(0);
            SIPrefix[] prefixes = CHAR_TO_PREFIXES.get(c);
            if (prefixes == null) {
                prefixes = new SIPrefix[]{prefix};
            } else {
                // Grows the bucket by one and keeps the earlier entries first, so the match order
                // above holds.
                final SIPrefix[] tmp = new SIPrefix[prefixes.length + 1];
                System.arraycopy(prefixes, 0, tmp, 0, prefixes.length);
                tmp[prefixes.length] = prefix;
                prefixes = tmp;
            }
            CHAR_TO_PREFIXES.put(c, prefixes);
        }
    }

    @NotNull
    private final String name;
    @NotNull
    private final String prefix;
    private final double factor;

    private SIPrefix(@NotNull String name, @NotNull String prefix, double factor) {
        this.name = name;
        this.prefix = prefix;
        this.factor = factor;
    }

    public double getFactor() {
        return factor;
    }

    @NotNull
    public String getPrefix() {
        return prefix;
    }

    @NotNull
    public String getName() {
        try {
            // If the lookup throws MissingResourceException, the untranslated name is returned
            // instead.
            return I18n.getString(I18N_PREFIX + name);
        } catch (MissingResourceException ignored) {
            return name;
        }
    }

    @Nullable
    public static SIPrefix getPrefix(@Nullable String prefixString) {
        if ((prefixString == null) || prefixString.isEmpty()) {
            return null;
        }

        final Character c = prefixString.charAt(0);
        final SIPrefix[] prefixes = CHAR_TO_PREFIXES.get(c);
        if (prefixes == null) {
            return null;
        }
        for (SIPrefix prefix : prefixes) {
            // Only the start is compared, so trailing text is ignored: "km" yields KILO and "mm"
            // yields MILLI. 'M' and 'm' are separate keys, so the case of the first character
            // decides between MEGA and MILLI.
            if (prefixString.startsWith(prefix.getPrefix())) {
                return prefix;
            }
        }
        return null;
    }

    /**
     * The resource bundle keys are built by concatenating I18N_PREFIX with these constants, which
     * calls this method, so changing its result changes those keys.
     */
    public String toString() {
        return name;
    }
}
