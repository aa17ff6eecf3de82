package de.torrino.ac.fonts;

/**
 * English version of the resource bundle.
 *
 */
public class AcFontResourceBundle_en extends AcFontResourceBundle {
	// everything else comes from the default bundle (english messages)
}
