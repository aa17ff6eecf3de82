/*
 * Adds nothing, so English lookups get every base bundle caption.
 */
package de.torrino.ac.view.swing.combined;

public class SwingFlatResourceBundle_en extends SwingFlatResourceBundle {
}
