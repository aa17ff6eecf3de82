package de.torrino.ac.view.standard.print;

import java.util.prefs.Preferences;

/**
 * Listener for the print preview.
 * These listeners can install components
 * and listen for user actions.
 */
public interface PreviewSettingsListener {
	// ------------------------------------------------------------
	/**
	 * Initialise the new preview view.
	 *
	 * @param controller the new preview object
	 */
	public void init(PrintPreview controller);

	// ------------------------------------------------------------
	/**
	 * Fit to page area event.
	 * @param controller preview
	 * @param doZoom zoom to fit?
	 */
	public void setFitToPage(PrintPreview controller, boolean doZoom);

	// ------------------------------------------------------------
	/** Reset the settings. */
	public void reset(PrintPreview controller);

	// ------------------------------------------------------------
	/** Update controller values. */
	public void update(PrintPreview controller);

	// ------------------------------------------------------------
	/** End dialog, release all resources allocated for this preview. */
	public void close(PrintPreview controller);

	/**
	 * Restore the settings from the given preferences.
	 */
	public void restoreSettings(PrintPreview controller, Preferences prefs);

	/**
	 * Store the settings to the given preferences.
	 */
	public void storeSettings(PrintPreview controller, Preferences prefs);
}
