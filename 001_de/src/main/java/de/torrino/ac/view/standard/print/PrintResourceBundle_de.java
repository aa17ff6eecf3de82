/*
 * German texts for the print preview dialog, picked by ResourceBundle when the base name that
 * PrintPreview registers is looked up for a German locale. Each row pairs a key with its text.
 * Most keys share the dialog's prefix followed by an item name, and the keys of labels, checks and
 * actions end in a bracketed NAME, TTT or ICON suffix. PdfOutAction reads three keys directly: the
 * file chooser description, the overwrite question and its title.
 */
package de.torrino.ac.view.standard.print;

import java.util.ListResourceBundle;

/**
 * ListResourceBundle builds its key lookup from getContents, so adding or changing a text only
 * means editing the contents table.
 */
public class PrintResourceBundle_de extends ListResourceBundle
{
	/**
	 * Keys must match the strings used in code exactly, including any bracketed suffix. The length
	 * unit list keeps the order of PrintPreview.lengthUnits. The %0 in the overwrite question
	 * matches the single argument, the file, that PdfOutAction passes to I18n.format, and its
	 * newline splits the message into two lines in the option pane. The tooltip starting with
	 * <html> is rendered by Swing as HTML, with <br/> as line breaks. The ZeroMarginHelper keys do
	 * not carry the dialog prefix.
	 */
	private static final Object[][] contents = {
	// LOCALIZE THIS
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#provided.length.units", "mm|cm|in|ft|pt|pp" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#title.printer", "Druckereinstellungen" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#label.printer.name-NAME[ACTION]", "Drucker:" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#label.stroke.width-NAME[ACTION]", "Linienbreite:" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#label.stroke.width-TTT[ACTION]", "Setzt die Druckbreite für Linien mit Minimalbreite" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#title.scaling", "Druckskalierung" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#check.fix.scale-NAME[ACTION]", "Feste Skalierung:" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#label.model.unit-NAME[ACTION]", "Druckgröße einer Modelleinheit:" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#check.fit.page-NAME[ACTION]", "Einpassen in Seite:" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#label.fit.area-NAME[ACTION]", "Einpassareal:" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#combo.item.fit.view", "Momentane Sicht" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#combo.item.fit.extent", "Alles" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#title.info", "Informationen" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.model.size-NAME[ACTION]", "Modell/Layout-Ausdehnung (BxH):" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.model.size-TTT[ACTION]", "Gibt die Gesamtgröße des zu druckenden Modells/Layouts in Modelleinheiten an" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.paper.size.inch-NAME[ACTION]", "Druckbarer Papierbereich (WxH):" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.paper.size.inch-TTT[ACTION]", "Gibt die Größe des druckbaren Bereichs auf dem Papier an" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.paper.size.mm-NAME[ACTION]", "Ausdehnung gedrucktes Modell (WxH):" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#label.info.paper.size.mm-TTT[ACTION]", "<html>Gibt die Größe an, die das Modell mit den momentanen<br/>Einstellungen auf dem Papier einnehmen wird.<br/>Rote Farbe bedeutet, dass nicht alles gedruckt werden kann." },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#title.align", "Ausrichtung" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.nw-NAME[ACTION]", "" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.nw-ICON[ACTION]", "/de/torrino/gimmicks/resources/Align_nw.vic" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.nw-TTT[ACTION]", "Zur nordwestlichen Ecke ausrichten" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.n-NAME[ACTION]", "" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.n-ICON[ACTION]", "/de/torrino/gimmicks/resources/Align_n.vic" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.n-TTT[ACTION]", "An der Mitte der nördlichen Kante ausrichten" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.ne-NAME[ACTION]", "" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.ne-ICON[ACTION]", "/de/torrino/gimmicks/resources/Align_ne.vic" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.ne-TTT[ACTION]", "Zur nordöstlichen Ecke ausrichten" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.w-NAME[ACTION]", "" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.w-ICON[ACTION]", "/de/torrino/gimmicks/resources/Align_w.vic" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.w-TTT[ACTION]", "An der Mitte der westlichen Kante ausrichten" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.c-NAME[ACTION]", "" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.c-ICON[ACTION]", "/de/torrino/gimmicks/resources/Align_c.vic" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.c-TTT[ACTION]", "Zentrieren" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.e-NAME[ACTION]", "" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.e-ICON[ACTION]", "/de/torrino/gimmicks/resources/Align_e.vic" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.e-TTT[ACTION]", "An der Mitte der östlichen Kante ausrichten" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.sw-NAME[ACTION]", "" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.sw-ICON[ACTION]", "/de/torrino/gimmicks/resources/Align_sw.vic" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.sw-TTT[ACTION]", "Zur südwestlichen Ecke ausrichten" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.s-NAME[ACTION]", "" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.s-ICON[ACTION]", "/de/torrino/gimmicks/resources/Align_s.vic" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.s-TTT[ACTION]", "An der Mitte der südlichen Kante ausrichten" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.se-NAME[ACTION]", "" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.se-ICON[ACTION]", "/de/torrino/gimmicks/resources/Align_se.vic" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.align.se-TTT[ACTION]", "Zur südöstlichen Ecke ausrichten" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.print-NAME[ACTION]", "Drucken" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.print-TTT[ACTION]", "Druckt mit den aktuellen Einstellungen auf den ausgewählten Drucker" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.cancel-NAME[ACTION]", "Schließen" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.cancel-TTT[ACTION]", "Schließt diesen Dialog ohne zu Drucken" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.pdfout-NAME[ACTION]", "PDF-Ausgabe ..." },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#action.pdfout-TTT[ACTION]", "Schreibt eine PDF-Datei mit den aktuellen Einstellungen" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#pdfout.filechooser.desc", "Datei für PDF-Ausgabe auswählen" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#pdf.file.overwrite?", "Datei %0 ist bereits vorhanden.\nÜberschreiben?" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#title.pdf.file.overwrite", "Existierende Datei überschreiben?" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#title.misc", "Verschiedenes" },
	// MONOCHROME
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#check.monochrome-NAME[ACTION]", "Einfarbig drucken?" },
	{ "de.torrino.ac.view.standard.print.PrintPreviewDialog#check.monochrome-TTT[ACTION]", "Wenn gewählt wird alles in Schwarz gedruckt" },

	// For ZEROMARGIN
	{ "ZeroMarginHelper#enforceZeroMargin-NAME[ACTION]", "Randloser Druck:" },
	{ "ZeroMarginHelper#enforceZeroMargin-TTT[ACTION]", "Umgeht die Druckereinstellungen und druckt ohne Rand" },
	// END / LOCALIZE THIS
	};

	/**
	 * return an array, where each item of the array donate one line of the table
	 * first colummn is the key of the resource value
	 **/
	@Override
	protected Object[][] getContents()
	{
		// Returns the shared array itself; ListResourceBundle reads it when it first builds its
		// lookup, so the array must not be modified.
		return contents;
	}
}
