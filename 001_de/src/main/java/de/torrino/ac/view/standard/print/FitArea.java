package de.torrino.ac.view.standard.print;

import de.torrino.i18n.I18n;

/**
 * Areas which can be fitted.
 */
enum FitArea {
	View("de.torrino.ac.view.standard.print.PrintPreviewDialog#combo.item.fit.view"),
	Extents("de.torrino.ac.view.standard.print.PrintPreviewDialog#combo.item.fit.extent");

	// ------------------------------------------------------------
	/**
	 * Resource key of the internationalized name.
	 */
	private final String resourceKey;

	/**
	 * c'tor.
	 */
	private FitArea(final String resourceKey) {
		this.resourceKey = resourceKey;
	}

	/**
	 * The internationalized name.
	 */
	@Override
	public String toString() {
		// Looked up on every call rather than stored, so lists showing these constants display the
		// internationalized name.
		return I18n.getString(resourceKey);
	}
}
