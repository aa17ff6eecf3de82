package de.torrino.ac.fonts;

/**
 * A font a document uses: the name it asks for, the font it got, and whether that font stands
 * in for the one asked for.
 */
public class FontEntry {
	private final String name;
	private final TextFont font;
	private final boolean substituted;

	public FontEntry(final String name, final TextFont font, final boolean substituted) {
		this.name = name;
		this.font = font;
		this.substituted = substituted;
	}

	public String getName() {
		return name;
	}

	public TextFont getType() {
		return font;
	}

	public boolean isSubstituted() {
		return substituted;
	}

	@Override
	public String toString() {
		// A substituted font prints as the requested name, an arrow and the font used; otherwise
		// only the name shows.
		return substituted ? name + " -> " + font : name;
	}
}
