package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;

/**
 * Traits which can be applied to a proxy graphics display.
 */
public interface Traits {
    /**
     * Set traits onto a proper end point (typically a graphics context)
     *
     * @param toDisplay to set
     */
    void setTo(@NotNull ProxyGraphicsDisplay toDisplay);
}
