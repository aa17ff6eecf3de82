package de.torrino.app.swing;

/**
 * Sprache: englisch / language - english
 */
public class CaffViewerResourceBundle_en
        extends CaffViewerResourceBundle {
    // keine weitere Implementation
}
