/*
 * Supplies the default display names for SI prefixes as a ListResourceBundle. Each key is
 * I18N_PREFIX concatenated with a SIPrefix constant, and string conversion turns the constant into
 * its untranslated name. This gives keys such as "SI_PREFIX_kilo" that match what SIPrefix.getName
 * looks up. NO_PREFIX has no entry.
 */
package de.torrino.util.measure;

import java.util.ListResourceBundle;

public class UtilMeasureResourceBundle extends ListResourceBundle {
    // --- Protected methods ----------------------------------------------

    protected Object[][] getContents() {
        // Returns the shared static array itself; ListResourceBundle reads it to build its key
        // lookup.
        return content;
    }

    // --- Private constants ----------------------------------------------

    private static final Object[][] content = {
            {SIPrefix.I18N_PREFIX + SIPrefix.DECI, "deci"},
            {SIPrefix.I18N_PREFIX + SIPrefix.CENTI, "centi"},
            {SIPrefix.I18N_PREFIX + SIPrefix.MILLI, "milli"},
            {SIPrefix.I18N_PREFIX + SIPrefix.MICRO, "micro"},
            {SIPrefix.I18N_PREFIX + SIPrefix.NANO, "nano"},
            {SIPrefix.I18N_PREFIX + SIPrefix.PICO, "pico"},
            {SIPrefix.I18N_PREFIX + SIPrefix.FEMTO, "femto"},
            {SIPrefix.I18N_PREFIX + SIPrefix.ATTO, "atto"},
            {SIPrefix.I18N_PREFIX + SIPrefix.ZEPTO, "zepto"},
            {SIPrefix.I18N_PREFIX + SIPrefix.YOCTO, "yocto"},
            {SIPrefix.I18N_PREFIX + SIPrefix.DECA, "deca"},
            {SIPrefix.I18N_PREFIX + SIPrefix.HECTO, "hecto"},
            {SIPrefix.I18N_PREFIX + SIPrefix.KILO, "kilo"},
            {SIPrefix.I18N_PREFIX + SIPrefix.MEGA, "mega"},
            {SIPrefix.I18N_PREFIX + SIPrefix.GIGA, "giga"},
            {SIPrefix.I18N_PREFIX + SIPrefix.TERA, "tera"},
            {SIPrefix.I18N_PREFIX + SIPrefix.PETA, "peta"},
            {SIPrefix.I18N_PREFIX + SIPrefix.EXA, "exa"},
            {SIPrefix.I18N_PREFIX + SIPrefix.ZETTA, "zetta"},
            {SIPrefix.I18N_PREFIX + SIPrefix.YOTTA, "yotta"}
    };

}
