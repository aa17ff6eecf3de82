/*
 * Brazilian Portuguese texts for the same two font error keys, keeping the %0 and %1 placeholders.
 */
package de.torrino.ac.fonts;

import java.util.ListResourceBundle;

public class AcFontResourceBundle_pt_BR extends ListResourceBundle {

	private static final Object[][] contents = {
			{"err!Fonts", "Não foi possível encontrar fontes..."},
			{"err!LoadFont", "Incapaz de carregar fonte %0 devido a  exceção de e/s %1"}
	};
	
	@Override
	protected Object[][] getContents() {
		return contents;
	}

}
