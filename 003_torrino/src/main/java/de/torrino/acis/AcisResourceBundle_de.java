/*
 * German counterpart of AcisResourceBundle. By standard ResourceBundle naming, the _de suffix
 * makes it the bundle chosen for German locales, and any key missing here falls back to the
 * English parent bundle.
 */
package de.torrino.acis;

import de.torrino.acis.AcisReportingException.ProblemType;

import java.util.ListResourceBundle;

public class AcisResourceBundle_de extends ListResourceBundle {
    /**
     * Rows must use the same i18nTag keys as the English bundle and keep each placeholder in the
     * same role, e.g. %0 as the expected item and %1 as the found one.
     */
    private static final Object[][] CONTENTS = {
            {ProblemType.UnsupportedAcisEntity.i18nTag,           "Nicht unterstützter ACIS-Entity-Typ: %0!"},
            {ProblemType.UnsupportedCurvePrimitive.i18nTag,       "Nicht unterstützter ACIS-Kurvenprimitv-Typ: %0!"},
            {ProblemType.UnsupportedSurfacePrimitive.i18nTag,     "Nicht unterstützter ACIS-Flächenprimitiv-Typ: %0!"},
            {ProblemType.UnsupportedSubCurvePrimitive.i18nTag,    "Nicht unterstützter ACIS-Subkurvenprimitv-Typ: %0!"},
            {ProblemType.UnsupportedSubSurfacePrimitive.i18nTag,  "Nicht unterstützter ACIS-Subflächenprimitiv-Typ: %0!"},
            {ProblemType.UnsupportedLowLevelItem.i18nTag,         "Nicht unterstütztes Basiselement: %0!"},
            {ProblemType.UnexpectedLowLevelItem.i18nTag,          "Unerwartetes Basiselement: %1 (erwartet: %0)!"},
            {ProblemType.SurplusSubPrimitiveData.i18nTag,         "Subprimitiv %0 enthält überschüssige Daten: %1!"},
    };

    @Override
    protected Object[][] getContents() {
        return CONTENTS;
    }
}
