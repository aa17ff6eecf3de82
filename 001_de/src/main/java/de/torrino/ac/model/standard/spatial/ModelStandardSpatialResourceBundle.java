package de.torrino.ac.model.standard.spatial;

import java.util.ListResourceBundle;

/**
 * The resource bundle for the standard spatial model.
 */
public class ModelStandardSpatialResourceBundle extends ListResourceBundle {

	/**
	 * Maps the message key to its template; %0 is the block name and %1 the referenced file.
	 */
	private static final Object[][] contents = {
		{"warn!XRefUnsupported", "BLOCK '%0' referencing external file '%1' is not converted!"},
	};

	@Override
	public Object[][] getContents() {
		return contents;
	}
}
