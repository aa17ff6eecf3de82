/*
 * Default FontResolver that asks the document to load the named font. Ordinary lookups fall back
 * to the default font name and fallback lookups to the fallback font name, both read from the
 * document's settings view.
 */
package de.torrino.autocad;

import de.torrino.ac.fonts.FontSource;
import de.torrino.ac.fonts.TextFont;

final class DefaultFontResolver implements FontResolver {
	@Override
	public TextFont resolveFont(Document context, String fontName, FontSource source) {
		return context.loadFontOrDefault(fontName, context.getSettingsView().getDefaultFontName(), source);
	}

	@Override
	public TextFont resolveFallbackFont(Document doc, String fontName, FontSource source) {
		return doc.loadFontOrDefault(fontName, doc.getSettingsView().getFallbackFontName(), source);
	}
}
