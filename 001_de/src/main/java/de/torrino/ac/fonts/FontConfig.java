/*
 * Declares the settings that steer font lookup: the cache directory, search paths, fallback names,
 * aliases, TrueType switches, locator, executor and load priority. It also holds shared constants
 * for file and URI locators, for inline and thread-per-task scheduling, and for a minimal load
 * listener.
 */
package de.torrino.ac.fonts;

import java.io.File;
import java.util.Collection;

import unnamed.FileResourceOpener;
import unnamed.ResourceFactory;
import unnamed.TaskPriority;
import unnamed.TaskScheduler;
import unnamed.UriResourceOpener;

/**
 * Fonts configuration interface.
 */
public interface FontConfig extends FontRegistry {
	ResourceFactory fileLocator = new FileResourceOpener();
	ResourceFactory resourceLocator = new UriResourceOpener();
	/**
	 * The default locator is the same instance as resourceLocator.
	 */
	ResourceFactory defaultLocator = resourceLocator;
	TaskScheduler defaultExecutor = TaskScheduler.DEFAULT;
	TaskScheduler threadedExecutor = new ThreadedExecutor();
	FontSettings defaultLoadListener = new MinimalFontSettings();

	File getFontDirectory();

	Collection<String> getSearchPaths();

	Collection<String> getFallbackNames();

	boolean isTrueTypeLookupEnabled();

	boolean isFallbackEnabled();

	boolean isShxAsTrueTypeEnabled();

	String resolveAlias(String fontName);

	String getDefaultFontName();

	String getFallbackFontName();

	ResourceFactory getLocator();

	TaskScheduler getExecutor();

	TaskPriority getFontLoadPriority();
}
