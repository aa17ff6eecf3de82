/*
 * Persists a color setting as a packed RGB integer in java.util.prefs, and removes the entry when
 * the color is null.
 */
package de.torrino.util.settings.swing;

import java.awt.Color;
import java.util.prefs.Preferences;

public class ColorSetting extends AbstractColorSetting implements PersistentSettings
{
	public ColorSetting(String key, String prefKey, Color color)
	{
	    this(key, prefKey, color, false);
	}

	public ColorSetting(String key, String prefKey, Color color, boolean nullable)
	{
	    super(key, prefKey, nullable, color);
	}

	// -------------------------------------------------------------------------
	//
	//		PersistentSettings Erweiterung
	//
	// -------------------------------------------------------------------------

	@Override
	public void load(Preferences prefs)
	{
		// A missing entry falls back to the current color's RGB, or to 0 when there is no color.
		// new Color(int) uses only the low 24 bits and makes the color opaque, so 0 loads as
		// opaque black and any alpha stored by getRGB is dropped.
		setValue(new Color(prefs.getInt(getKey(), color != null ? color.getRGB() : 0)));
	}

	@Override
	public void save(Preferences prefs)
	{
	    if (color == null)
	    {
			// With the key removed, a later load falls back to the in-memory color.
			prefs.remove(getKey());
	    }
	    else
	    {
			prefs.putInt(getKey(), color.getRGB());
	    }
	}
}
