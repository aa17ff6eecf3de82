/*
 * English-locale bundle inheriting every key and text from its base class.
 */
package de.torrino.ac.view.swing;

public class SwingStandardResourceBundle_en extends SwingStandardResourceBundle
{
}
