package de.torrino.ac.fonts;

/**
 * Listener for a delayed font load operation, which also provides the currently available font.
 */
public interface FontSource {
	/**
	 * Called by FontLoadTask on its worker thread while the task's lock is held.
	 */
	void onFontLoaded(TextFont font);

	/**
	 * Gets the current font.
	 * @return the font if this font source has a font, or <code>null</code> otherwise.
	 *         <code>null</code> means that the font is not yet announced via {@link #onFontLoaded(TextFont)}
	 *         or failed to load.
	 */
	public TextFont getFont();
}
