package de.torrino.autocad;

import de.torrino.ac.AcSettings.MetricEnvironment;
import de.torrino.ac.AcSettings.ReadMode;
import de.torrino.ac.database.CodePage;
import de.torrino.ac.database.PropertyProvider;
import de.torrino.ac.fonts.FontFormat;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import unnamed.EnumFlags;
import unnamed.LockMode;
import unnamed.TaskPriority;
import unnamed.TaskScheduler;
import unnamed.TextStyleProvider;

/**
 * The settings a drawing is loaded with: read mode, code page, font directories and loaders,
 * the executor for background work and the handling of referenced drawings.
 * <p>
 * {@link DefaultOptions} is the implementation.
 */
public interface LoadContext {
	ReadMode getReadMode();

	CodePage getCodePage();

	Collection<String> getLocalFontDirs();

	Collection<String> getRemoteFontDirs();

	File getCacheDir();

	boolean isFontCacheEnabled();

	boolean isInteractive();

	boolean isReadOnly();

	String findFontFile(String fontName);

	String getShapeFontName();

	String getTrueTypeFontName();

	TaskScheduler getExecutor();

	TextStyleProvider getTextStyleProvider();

	/**
	 * Copies the font name to font format mapping into the given map.
	 */
	void copyFontsInto(Map<String, FontFormat> hash);

	LockMode getLockMode();

	MetricEnvironment getUnits();

	EnumFlags<LoadFlag> getLoadFlags();

	TaskPriority getFontLoader();

	TaskPriority getShapeLoader();

	TaskPriority getThreadLoader();

	FontResolver getFontResolver();

	EnumFlags<NestingMode> getNestingModes();

	PropertyProvider getDatabaseFormat();
}
