/*
 * Holds the English default texts for each AcisReportingException.ProblemType, keyed by that
 * type's i18nTag. AcisReportingException registers this base name with I18n in its static block.
 */
package de.torrino.acis;

import de.torrino.acis.AcisReportingException.ProblemType;

import java.util.ListResourceBundle;

public class AcisResourceBundle extends ListResourceBundle {
    /**
     * %0 and %1 stand for the first and second message argument, so for UnexpectedLowLevelItem the
     * expected item comes first. The number after + in each tag matches how many placeholders its
     * text uses.
     */
    private static final Object[][] CONTENTS = {
            {ProblemType.UnsupportedAcisEntity.i18nTag,           "Unsupported ACIS entity type: %0!"},
            {ProblemType.UnsupportedCurvePrimitive.i18nTag,       "Unsupported ACIS curve primitive type: %0! "},
            {ProblemType.UnsupportedSurfacePrimitive.i18nTag,     "Unsupported ACIS surface primitive type: %0!"},
            {ProblemType.UnsupportedSubCurvePrimitive.i18nTag,    "Unsupported ACIS subcurve primitive type: %0!"},
            {ProblemType.UnsupportedSubSurfacePrimitive.i18nTag,  "Unsupported ACIS subsurface primitive type: %0!"},
            {ProblemType.UnsupportedLowLevelItem.i18nTag,         "Unsupported ACIS low level item: %0!"},
            {ProblemType.UnexpectedLowLevelItem.i18nTag,          "Unexpected ACIS low level item: %1 (expected: %0)!"},
            {ProblemType.SurplusSubPrimitiveData.i18nTag,         "Subprimitive %0 contains surplus data: %1!"},
    };

    @Override
    protected Object[][] getContents() {
        return CONTENTS;
    }
}
