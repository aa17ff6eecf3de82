/*
 * Supplies German display names for the same keys as the default bundle. The standard
 * ResourceBundle lookup picks this class for German locales by its _de suffix and uses the default
 * bundle as parent for any key missing here. Keys are formed by concatenating I18N_PREFIX with
 * each SIPrefix constant, whose toString yields its untranslated name.
 */
package de.torrino.util.measure;

import java.util.ListResourceBundle;

public class UtilMeasureResourceBundle_de extends ListResourceBundle {
    // --- Protected methods ----------------------------------------------

    protected Object[][] getContents() {
        // Returns the shared static array itself; ListResourceBundle reads it to build its key
        // lookup.
        return content;
    }

    // --- Private constants ----------------------------------------------

    private static final Object[][] content = {
            {SIPrefix.I18N_PREFIX + SIPrefix.DECI, "Deui"},
            {SIPrefix.I18N_PREFIX + SIPrefix.CENTI, "Zenti"},
            {SIPrefix.I18N_PREFIX + SIPrefix.MILLI, "Milli"},
            {SIPrefix.I18N_PREFIX + SIPrefix.MICRO, "Mikro"},
            {SIPrefix.I18N_PREFIX + SIPrefix.NANO, "Nano"},
            {SIPrefix.I18N_PREFIX + SIPrefix.PICO, "Piko"},
            {SIPrefix.I18N_PREFIX + SIPrefix.FEMTO, "Femto"},
            {SIPrefix.I18N_PREFIX + SIPrefix.ATTO, "Atto"},
            {SIPrefix.I18N_PREFIX + SIPrefix.ZEPTO, "Zepto"},
            {SIPrefix.I18N_PREFIX + SIPrefix.YOCTO, "Yokto"},
            {SIPrefix.I18N_PREFIX + SIPrefix.DECA, "Deka"},
            {SIPrefix.I18N_PREFIX + SIPrefix.HECTO, "Hekto"},
            {SIPrefix.I18N_PREFIX + SIPrefix.KILO, "Kilo"},
            {SIPrefix.I18N_PREFIX + SIPrefix.MEGA, "Mega"},
            {SIPrefix.I18N_PREFIX + SIPrefix.GIGA, "Giga"},
            {SIPrefix.I18N_PREFIX + SIPrefix.TERA, "Tera"},
            {SIPrefix.I18N_PREFIX + SIPrefix.PETA, "Peta"},
            {SIPrefix.I18N_PREFIX + SIPrefix.EXA, "Exa"},
            {SIPrefix.I18N_PREFIX + SIPrefix.ZETTA, "Zetta"},
            {SIPrefix.I18N_PREFIX + SIPrefix.YOTTA, "Yotta"}
    };

}
