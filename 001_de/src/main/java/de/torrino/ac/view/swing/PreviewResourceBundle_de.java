package de.torrino.ac.view.swing;

import java.util.ListResourceBundle;

/**
 *  Standard-Resourcen für PreviewManager
 *  Deutsch
 */
public class PreviewResourceBundle_de extends ListResourceBundle
	{
	/**
	 * Keys are the PreviewManager class name plus "#ttt#" and a short id. The fatFile value begins
	 * with <html>, so Swing renders it as HTML with a line break.
	 */
	private static final Object[][] contents =
		{
		{ "de.torrino.ac.view.swing.PreviewManager#ttt#emptyFile", "Datei definiert keine nicht-leeren Anssichten" },
		{ "de.torrino.ac.view.swing.PreviewManager#ttt#fatFile", "<html>Datei ist zu groß.<br/>Anpassen unter Optionen > Einstellungen > Verschiedenes." },
		{ "de.torrino.ac.view.swing.PreviewManager#ttt#wait", "Warte auf Vorschauberechnung..." },
		};

	/**
	 * Gets the array of key -&gt; value entries.
	 *
	 * @return the array, arranged as a pair of keys and values
	 */
	@Override
	protected Object[][] getContents ()
		{
		return contents;
		}
	}
