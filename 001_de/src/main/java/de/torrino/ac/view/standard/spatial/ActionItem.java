/*
 * Abstract base for named action entries in the spatial view: the display name comes from I18n
 * using a key prefix, and toString adds a 2D or 3D tag chosen by isEnabled.
 */
package de.torrino.ac.view.standard.spatial;

import de.torrino.i18n.I18n;

import unnamed.BorderedIcon;

abstract class ActionItem extends BorderedIcon implements SpatialViewHandler {
    static {
        // Runs when the class loads, before any instance exists, so this bundle is registered
        // before any getName lookup.
        I18n.addResourceBundle("de.torrino.ac.view.standard.spatial.ViewStandardSpatialResourceBundle");
    }

    protected final String nameKey;

    ActionItem(String nameKey) {
        this.nameKey = nameKey;
    }

    @Override
    public String getName() {
        // For example, a nameKey of "zoom" is looked up as "zoom-NAME[ACTION]".
        return I18n.getString(nameKey + "-NAME[ACTION]");
    }

    @Override
    public String toString() {
        // Both cases report MODEL; only the 2D/3D part depends on isEnabled.
        return getName() + (isEnabled() ? " (MODEL, 3D)" : " (MODEL, 2D)");
    }
}
