/*
 * German texts for the same two font error keys, keeping the %0 and %1 placeholders.
 */
package de.torrino.ac.fonts;

import java.util.ListResourceBundle;

public class AcFontResourceBundle_de extends ListResourceBundle {

	private static final Object[][] contents = {
			{"err!Fonts", "Kann Zeichensätze nicht finden..."},
			{"err!LoadFont", "Konnte Zeichensatz %0 nicht laden aufgrund von Ein-/Ausgabe-Fehler %1"}
	};
	
	@Override
	protected Object[][] getContents() {
		return contents;
	}

}
