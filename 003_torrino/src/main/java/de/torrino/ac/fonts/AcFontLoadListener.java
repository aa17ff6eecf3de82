package de.torrino.ac.fonts;

/**
 * Interface definning an asynchronous font load listener. Such a listener
 * gets notified when a delayed font loading procedure is finished.
 *
 */
public interface AcFontLoadListener {
	/**
	 * This method gets called when a delayed font loading procedure has finished.
	 * @param font the loaded font
	 */
	void fontLoaded(AcFont font);

	/**
	 * Returns the substitute font of this listener.
	 * @return the substitute font
	 */
	AcFont getSubstituteFont();
}
