package de.torrino.ac.fonts;

/**
 * An extended font registry.
 */
public interface ExtendedFontRegistry extends FontRegistry {
}
