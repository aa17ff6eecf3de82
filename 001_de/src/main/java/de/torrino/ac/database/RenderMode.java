package de.torrino.ac.database;

import unnamed.EnumUtils;

/**
* Render modes for the viewport
*/
public enum RenderMode {
	Optimized2D("valVIEWPORT_RENDER_MODE_2D_OPTIMIZED"),
	Wireframe("valVIEWPORT_RENDER_MODE_WIREFRAME"),
	HiddenLine("valVIEWPORT_RENDER_MODE_HIDDEN_LINE"),
	FlatShaded("valVIEWPORT_RENDER_MODE_FLAT_SHADED"),
	GouraudShaded("valVIEWPORT_RENDER_MODE_GOURAUD_SHADED"),
	FlatShadedWireframe("valVIEWPORT_RENDER_MODE_FLAT_SHADED_WIREFRAME"),
	GouraudShadedWireframe("valVIEWPORT_RENDER_MODE_GOURAUD_SHADED_WIREFRAME"),
	;

	/**
	 * This is a resource key, resolved through I18n on every getDisplayName call.
	 */
	private final String label;

	private RenderMode(String label) {
		this.label = label;
	}

	/**
	* Returns a human readable label
	* @return the label
	*/
	public String getDisplayName() {
		return de.torrino.i18n.I18n.getString(label);
	}

	private static final RenderMode[] values = RenderMode.values();

	/**
	* Returns the render mode from an index
	*
	* @param index the index
	* @return the render mode
	*/
	public static RenderMode fromIndex(int index) {
		// The index is the ordinal, so the order of the constants must not change. Out-of-range
		// indices fall back to Optimized2D.
		return EnumUtils.getByOrdinalOr(values, index, Optimized2D);
	}
}
