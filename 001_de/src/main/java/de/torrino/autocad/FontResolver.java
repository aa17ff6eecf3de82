package de.torrino.autocad;

import de.torrino.ac.fonts.FontSource;
import de.torrino.ac.fonts.TextFont;

/**
 * Resolves font names to fonts of a document.
 * <p>
 * The default implementation is {@link #DEFAULT}.
 */
public interface FontResolver {
	FontResolver DEFAULT = new DefaultFontResolver();

	TextFont resolveFont(Document context, String fontName, FontSource source);

	/**
	 * Like resolveFont, but DEFAULT uses the fallback font name as the alternative.
	 */
	TextFont resolveFallbackFont(Document doc, String fontName, FontSource source);
}
