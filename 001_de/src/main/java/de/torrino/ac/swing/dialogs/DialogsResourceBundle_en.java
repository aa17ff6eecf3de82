package de.torrino.ac.swing.dialogs;

/**
 * Lets English requests stop here instead of falling back to the default locale's bundle.
 */
public class DialogsResourceBundle_en extends DialogsResourceBundle {
  // Es werden alle Texte aus dem Vater benutzt
}
