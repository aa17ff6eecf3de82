package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.i18n.I18n;

import java.util.Locale;

/**
 * Extension for all enum classes with an i18n tag, making
 * it possible using them as translatable properties.
 */
public interface SimpleI18nTagProvider
{
    /**
     * Returns the i18n tag
     * @return the i18n tag
     */
    @NotNull
    String getI18nTag();

    /**
     * Returns the simple localized description.
     * Equivalent to {@link I18n#getString(String, Locale)} &nbsp;{@code (getI18nTag(), locale)}.
     *
     * @param locale desired locale for the description
     *
     * @return the simple localized description
     */
    @NotNull
    default String simpleLocalized(@NotNull final Locale locale)
    {
        // The lookup goes through the tag, so each implementation must return a tag that I18n
        // knows.
        return I18n.getString(this.getI18nTag(), locale);
    }

    /**
     * Returns the simple localized description.
     * Equivalent to {@link I18n#getString(String)} &nbsp;{@code (getI18nTag())}.
     *
     * @return the simple localized description
     */
    @NotNull
    default String simpleLocalized()
    {
        // Uses the default locale chosen by I18n.
        return I18n.getString(this.getI18nTag());
    }

}
