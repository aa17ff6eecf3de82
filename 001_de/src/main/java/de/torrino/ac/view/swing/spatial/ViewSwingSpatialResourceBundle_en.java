/*
 * English bundle that inherits every entry unchanged from the default bundle.
 */
package de.torrino.ac.view.swing.spatial;

public class ViewSwingSpatialResourceBundle_en extends ViewSwingSpatialResourceBundle {
}
