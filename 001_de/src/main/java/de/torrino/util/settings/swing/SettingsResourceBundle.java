/*
 * Supplies the default-language strings for the settings UI as a ListResourceBundle.
 * ResourceBundle lookup uses this base bundle when no matching locale bundle exists, such as the
 * _de or _pt_BR classes. It also uses it for any key that a locale bundle lacks.
 */
package de.torrino.util.settings.swing;

import java.util.ListResourceBundle;

public class SettingsResourceBundle  extends ListResourceBundle
{
	@Override
    public Object[][] getContents()
	{
		return contents;
	}

	/**
	 * Each row pairs a key with its text, and ListResourceBundle rejects a null key or value.
	 * Suffixes such as -NAME, -TTT and -MNEMO are part of the lookup string and must match the
	 * caller's key exactly.
	 */
	static private final Object[][] contents =
	{
		{"Ok-NAME[ACTION]", "Ok"},
		{"Cancel-NAME[ACTION]", "Cancel"},

		{"Add-NAME[ACTION]", "Add"},
		{"Delete-NAME[ACTION]", "Delete"},
		{"Change-NAME[ACTION]", "Change"},
		{"Up-NAME[ACTION]", "Move Up"},
		{"Down-NAME[ACTION]", "Move Down"},

        {"tbAdd-NAME[ACTION]", "Add"},
        {"ttAdd-TTT[ACTION]", "Add URL"},
        {"tbDelete-NAME[ACTION]", "Delete"},
        {"ttDelete-TTT[ACTION]", "Delete selected URL from list"},
        {"tbChange-NAME[ACTION]", "Edit"},
        {"ttChange-TTT[ACTION]", "Edit selected URL"},
        {"tbUp-NAME[ACTION]", "Move Up"},
        {"ttUp-TTT[ACTION]", "Move selected URL one step up"},
        {"tbDown-NAME[ACTION]", "Move Down"},
        {"ttDownUrl-TTT[ACTION]", "Move selected URL one step down"},

        {"tiFontUrl", "Choose Font URL"},
        {"lbFontUrl-NAME[ACTION]", "Font URL:"},
        {"btChangeColor-NAME[ACTION]", "Change Color..."},
        {"btFontUrl-NAME[ACTION]", "..."},
        {"btFontUrl-TTT[ACTION]", "Select local directory"},

		{"ppLookAndFeel-NAME[ACTION]", "Look and Feel"},
		{"ppLookAndFeel-MNEMO[ACTION]", "L"},
		{"ppLookAndFeel-TTT[ACTION]", "Allows to select the look and feel of the complete application"},

		{"valueNameFormat", "%0:"},
		{"valueNameFormatPunctuation", "%0"},
		{"valueNamePunctuation", ":?."},

	};
}
