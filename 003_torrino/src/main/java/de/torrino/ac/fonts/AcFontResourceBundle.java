/*
 * Holds the default message texts for the font error keys err!Fonts and err!LoadFont; locale
 * bundles replace them.
 */
package de.torrino.ac.fonts;

import java.util.ListResourceBundle;

/**
 * ResourceBundle for the fonts package.
 *
 */
public class AcFontResourceBundle extends ListResourceBundle {

	private static final Object[][] contents = {
			{"err!Fonts", "Cannot find fonts..."},
			{"err!LoadFont", "Unable to load font %0 due to i/o exception %1"}
	};
	
	@Override
	protected Object[][] getContents() {
		return contents;
	}

}
