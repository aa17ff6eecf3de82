/*
 * Adds no entries, so English lookups return the base bundle's texts.
 */
package de.torrino.ac.view.swing.combined;

public class SwingCombiResourceBundle_en extends SwingCombiResourceBundle {
}
