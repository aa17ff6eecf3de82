/*
 * Holds German texts for keys of the base settings bundle. ResourceBundle picks this class for
 * locales with language de because of its _de class-name suffix.
 */
package de.torrino.util.settings.swing;

import java.util.ListResourceBundle;

public class SettingsResourceBundle_de extends ListResourceBundle
{
	@Override
    public Object[][] getContents()
	{
		return contents;
	}

	/**
	 * Keys not listed here resolve through the parent base bundle. The three value-name format
	 * entries keep the same strings as the base bundle.
	 */
	private static final Object[][] contents =
	{
		{"Ok-NAME[ACTION]", "Ok"},
		{"Cancel-NAME[ACTION]", "Abbruch"},

		{"Add-NAME[ACTION]", "Hinzufügen"},
		{"Delete-NAME[ACTION]", "Löschen"},
		{"Change-NAME[ACTION]", "Ändern"},
		{"Up-NAME[ACTION]", "Nach oben"},
		{"Down-NAME[ACTION]", "Nach unten"},

        {"tbAdd-NAME[ACTION]", "Hinzufügen"},
        {"ttAdd-TTT[ACTION]", "URL hinzufügen"},
        {"tbDelete-NAME[ACTION]", "Löschen"},
        {"ttDelete-TTT[ACTION]", "Selektierte URL löschen"},
        {"tbChange-NAME[ACTION]", "Ändern"},
        {"ttChange-TTT[ACTION]", "Selektierte URL editieren"},
        {"tbUp-NAME[ACTION]", "Hoch"},
        {"ttUp-TTT[ACTION]", "Selektierte URL einen Schritt höher schieben"},
        {"tbDown-NAME[ACTION]", "Runter"},
        {"ttDown-TTT[ACTION]", "Selektierte URL einen Schritt tiefer schieben"},

        {"tiFontUrl", "Font-URL auswählen"},
        {"lbFontUrl-NAME[ACTION]", "Font-URL:"},
        {"btChangeColor-NAME[ACTION]", "Farbe ändern..."},
        {"btFontUrl-NAME[ACTION]", "..."},
        {"btFontUrl-TTT[ACTION]", "Lokales Verzeichnis auswählen"},

		{"ppLookAndFeel-NAME[ACTION]", "Look and Feel"},
		{"ppLookAndFeel-MNEMO[ACTION]", "L"},
		{"ppLookAndFeel-TTT[ACTION]", "Erlaubt es, das generelle Aussehen des Programms auszutauschen"},

		{"valueNameFormat", "%0:"},
		{"valueNameFormatPunctuation", "%0"},
		{"valueNamePunctuation", ":?."},

	};
}
