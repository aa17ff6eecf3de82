package de.torrino.i18n;

/**
 * Weak handle registered at {@link I18n#registerLocalizable(Localizable)}.
 */
public class LocalizableHandle extends LocalizableListener {

    /**
     * @param localizable localizable to tell of locale changes
     */
    public LocalizableHandle(Localizable localizable) {
        // Adds nothing to LocalizableListener; I18n treats both alike through instanceof.
        super(localizable);
    }
}
