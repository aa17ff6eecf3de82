/*
 * Holds Brazilian Portuguese texts for the settings bundle. ResourceBundle selects it for locale
 * pt_BR by its class-name suffix. A plain pt locale without a country does not reach this class
 * and falls back along its own chain.
 */
package de.torrino.util.settings.swing;

import java.util.ListResourceBundle;

public class SettingsResourceBundle_pt_BR extends ListResourceBundle
{
	@Override
    public Object[][] getContents()
	{
		return contents;
	}

	/**
	 * Lookups for keys not listed here fall through the parent chain, which ends at the base
	 * bundle.
	 */
	static private final Object[][] contents =
	{
		{"Ok-NAME[ACTION]", "Ok"},
		{"Cancel-NAME[ACTION]", "Cancelar"},

		{"Add-NAME[ACTION]", "Adicionar"},
		{"Delete-NAME[ACTION]", "Excluir"},
		{"Change-NAME[ACTION]", "Mudar"},
		{"Up-NAME[ACTION]", "Mover para cima"},
		{"Down-NAME[ACTION]", "Mover para baixo"},

        {"tbAdd-NAME[ACTION]", "Adicionar"},
        {"ttAdd-TTT[ACTION]", "Adicionar URL"},
        {"tbDelete-NAME[ACTION]", "Excluir"},
        {"ttDelete-TTT[ACTION]", "Excluir URL selecionada da lista"},
        {"tbChange-NAME[ACTION]", "Editar"},
        {"ttChange-TTT[ACTION]", "Editar URL selecionada"},
        {"tbUp-NAME[ACTION]", "Mover para cima"},
        {"ttUp-TTT[ACTION]", "Mover URL selecionada um passo a cima"},
        {"tbDown-NAME[ACTION]", "Move Down"},
        {"ttDownUrl-TTT[ACTION]", "Mover URL selecionada um passo a baixo"},

        {"tiFontUrl", "Escolha URL fonte"},
        {"lbFontUrl-NAME[ACTION]", "URL Fonte:"},
        {"btChangeColor-NAME[ACTION]", "Mudar a cor..."},
        {"btFontUrl-NAME[ACTION]", "..."},
        {"btFontUrl-TTT[ACTION]", "Selecionar diretório local"},

		{"valueNameFormat", "%0:"},
		{"valueNameFormatPunctuation", "%0"},
		{"valueNamePunctuation", ":?."},

	};
}
