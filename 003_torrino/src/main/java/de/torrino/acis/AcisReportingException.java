package de.torrino.acis;

import de.torrino.annotation.NotNull;
import de.torrino.i18n.I18n;

import java.util.Locale;

/**
 * Indicates a problem
 */
public class AcisReportingException extends AcisException {
    private static final long serialVersionUID = -8520265542499219920L;

    /**
     * Defines the members of this enum type that define the (detected) problems.
     */
    public enum ProblemType {
        /** Unsupported ACIS entity */         UnsupportedAcisEntity                ("warn!UnsupportedEntity+1"),
        /** Unsupported ACIS curve primitive */UnsupportedCurvePrimitive            ("warn!UnsupportedCurvePrimitive+1"),
        /** Unsupported ACIS surface primitive */UnsupportedSurfacePrimitive        ("warn!UnsupportedSurfacePrimitive+1"),
        /** Unsupported ACIS subcurve primitive */UnsupportedSubCurvePrimitive      ("warn!UnsupportedSubCurvePrimitive+1"),
        /** Unsupported ACIS subsurface primitive */UnsupportedSubSurfacePrimitive  ("warn!UnsupportedSubSurfacePrimitive+1"),
        /** Unsupported low level item */      UnsupportedLowLevelItem              ("warn!UnsupportedLowLevelItem+1"),
        /** Unexpected low level item */       UnexpectedLowLevelItem               ("warn!UnexpectedLowLevelItem+2"),
        /** Subprimitive contains surplus data */SurplusSubPrimitiveData            ("warn!SurplusSubPrimitiveData+2");

        /** The tag in the resource bundle */
        @NotNull final String i18nTag;

        /**
         * Tags ending in +2 belong to the problems whose bundle texts use both %0 and %1; the
         * others use only %0.
         */
        ProblemType(final @NotNull String i18nTag) {
            this.i18nTag = i18nTag;
        }

        /**
         * Returns the localized message for this problem in the default locale
         * @param args a number of arguments that get into the message
         * @return the localized message for this problem
         */
        public @NotNull String getLocalizedMessage(final @NotNull Object[] args) {
            return I18n.format(i18nTag, args);
        }

        /**
         * Returns the localized message for this problem in a specific locale
         * @param locale the locale for the message
         * @param args a number of arguments that get into the message
         * @return the localized message for this problem
         */
        public String getLocalizedMessage(final @NotNull Locale locale, final @NotNull Object[] args) {
            return I18n.format(locale, i18nTag, args);
        }
    }

    static {
        // The bundle is registered when this class is initialized. Using ProblemType on its own
        // does not initialize the outer class, so its messages depend on this class having been
        // loaded first.
        I18n.addAppResourceBase("de.torrino.acis.AcisResourceBundle");
    }

    private @NotNull ProblemType problemType;
    private @NotNull String[] moreInfo;

    /**
     * Creates a new instance for the given throwable and problem details
     */
    public AcisReportingException(final @NotNull Throwable throwable, final @NotNull ProblemType problemType, final @NotNull String... moreInfo) {
        super(throwable);
        this.problemType = problemType;
        // The array is stored as passed; only the getter hands out a copy.
        this.moreInfo = moreInfo;
    }

    /**
     * Creates a new instance for the given problem details
     */
    public AcisReportingException(final @NotNull ProblemType problemType, final @NotNull String... moreInfo) {
        // No cause is recorded; getMessage still builds the text from the problem type and
        // moreInfo.
        this.problemType = problemType;
        this.moreInfo = moreInfo;
    }

    public @NotNull ProblemType getProblemType() {
        return problemType;
    }

    /**
     * Returns the additional info for the problem statement
     * @return a defensive copy of the additional info relevant for the problem statement
     */
    public @NotNull String[] getMoreInfo() {
        return moreInfo.clone();
    }

    @Override
    public String getMessage() {
        // The String[] is passed as the Object[] format arguments, so moreInfo[0] fills %0 and
        // moreInfo[1] fills %1.
        return problemType.getLocalizedMessage(moreInfo);
    }
}
