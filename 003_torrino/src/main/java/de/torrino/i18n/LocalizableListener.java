package de.torrino.i18n;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Passes locale changes on to a localizable without keeping it from being garbage collected.
 * {@link I18n} drops the listener once its localizable is gone.
 */
public class LocalizableListener implements Localizable {

    /**
     * Weak, so this listener in I18n's list doesn't keep the object alive.
     */
    private final WeakReference<Localizable> ref;

    /**
     * @param localizable localizable to tell of locale changes
     */
    public LocalizableListener(Localizable localizable) {
        ref = new WeakReference<>(localizable);
    }

    @Override
    public void setLocale(Locale locale) {
        // Read once into a local, so the object can't be collected between the check and the call.
        final Localizable localizable = ref.get();
        if (localizable != null) {
            localizable.setLocale(locale);
        }
    }

    @Override
    public Locale getLocale() {
        final Localizable localizable = ref.get();
        // Null once the object has been collected.
        return localizable != null ? localizable.getLocale() : null;
    }

    boolean isAlive() {
        return ref.get() != null;
    }

    boolean wraps(Localizable localizable) {
        // Identity comparison; after collection this is true only for null.
        return ref.get() == localizable;
    }
}
