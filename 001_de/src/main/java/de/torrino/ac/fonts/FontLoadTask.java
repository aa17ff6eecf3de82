package de.torrino.ac.fonts;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import unnamed.ResourceFactory;

/**
 * Loads a font from a list of candidate locations and notifies the waiting listeners.
 */
class FontLoadTask implements Runnable {
	/** The locator to resolve resources with. */
	private final ResourceFactory locator;

	/** All the font listeners still missing the needed font. */
	private final List<FontSource> listeners = new LinkedList<FontSource>();

	/** Locations to try */
	private final Collection<String> candidateNames;

	/** The name of the font */
	private final String name;

	/** The cache directory for font files. */
	private final File directory;

	/** Copy of cache key. */
	private final String cacheKey;

	/**
	 * Guarded by this task's lock, like finished and listeners.
	 */
	private TextFont loadedFont = null;

	/** Has the load attempt finished? */
	private boolean finished = false;

	/**
	 * Copies the candidates so later changes to the caller's collection do not affect the run. A
	 * null listener is not added.
	 */
	public FontLoadTask(final ResourceFactory locator, final String name, final String cacheKey, final Collection<String> candidates, final File directory, final FontSource listener) {
		this.locator = locator;
		this.name = name;
		this.cacheKey = cacheKey;
		this.candidateNames = new ArrayList<String>(candidates);
		this.directory = directory;
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * Either retrieves the font (if possible), or adds the given listener for notifications.
	 * @param listener a font source to call-back later, or <code>null</code>
	 * @return the font or <code>null</code>, if it wasn't found
	 */
	public TextFont getFontOrListen(final FontSource listener) {
		// Checked under the lock, so a listener is either added before run notifies or sees that
		// the task is finished.
		synchronized (this) {
			if (loadedFont != null) {
				return loadedFont;
			} else {
				if (listener != null) {
					if (finished) {
						// Loading failed, so there is nothing to wait for
						return listener.getFont();
					} else {
						listeners.add(listener);
					}
				}
			}
		}
		// null means the listener was registered, or no listener was given.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void run() {
		for (final String candidate: candidateNames) {
			// Loading runs outside the lock, so getFontOrListen callers are not blocked during
			// I/O.
			final TextFont font = FontResourceLoader.loadFromLocation(locator,
							candidate, name, directory);
			synchronized (this) {
				loadedFont = font;
				if (loadedFont != null) {
					break;
				}
			}
		}
		// Caching and notification share one lock with getFontOrListen, and listeners are called
		// while it is held. The listeners are cleared even when loading failed.
		synchronized (this) {
			if (loadedFont != null) {
				FontResourceLoader.cacheFont(cacheKey, loadedFont, false);
				for (final FontSource fl: listeners) {
					if (fl != null) {
						fl.onFontLoaded(loadedFont);
					}
				}
			}
			finished = true;
			listeners.clear();
		}
	}
}
