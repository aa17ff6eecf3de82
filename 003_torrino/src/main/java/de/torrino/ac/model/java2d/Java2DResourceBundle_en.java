package de.torrino.ac.model.java2d;

/**
 * The english resource bundle
 */
public class Java2DResourceBundle_en extends Java2DResourceBundle {
}
