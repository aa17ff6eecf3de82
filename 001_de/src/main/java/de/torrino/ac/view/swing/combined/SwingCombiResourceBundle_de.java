/*
 * German texts for the bundle base name registered in DrawingDisplayPanel's static block. Keys
 * ending in -NAME[ACTION], -TTT[ACTION] or -ICON[ACTION] share a prefix with names the panel
 * passes to addPane and to its actions, such as tabPicking and tbZoomToSelection, while plain keys
 * such as tabPickResults are read directly with I18n.getString.
 */
package de.torrino.ac.view.swing.combined;

import java.util.ListResourceBundle;

public class SwingCombiResourceBundle_de extends ListResourceBundle {
	/**
	 * Each row is a key followed by its value, the shape ListResourceBundle expects; a null key or
	 * value throws when the lookup table is built, and a later duplicate key overrides an earlier
	 * one. The %0, %1 and %2 markers are positional slots numbered as in the panel's Debug.message
	 * call, and the ICON values are classpath resource paths.
	 */
	private static final Object[][] contents = {
			{ "msgFromShx", "Erzeuge Zeichnung aus SHX-Datei %0 (%1), %2 Buchstaben/Shapes" },
			{ "err!EmptyModel1", "Das aus %0 erzeugte Modell ist leider leer!" },

			{ "tableHeaderEntity", "Entitytyp" },
			{ "tableHeaderCount", "Anzahl" },

			{ "tableHeaderModelProperty", "Eigenschaft" },
			{ "tableHeaderModelValue", "Wert" },

			{ "tableHeaderX", "X" },
			{ "tableHeaderY", "Y" },
			{ "tableHeaderZ", "Z" },
			{ "tableHeaderComplete", "Gesamt" },

			{ "lbModel", "Modell:" },
			{ "lbPaperSpace", "Papierbereich" },
			{ "lbEntities", "Entities:" },
			{ "lbModelEntities", "Entities im Modellbereich:" },
			{ "lbPaperEntities", "Entities im Papierbereich:" },
			{ "lbLayers", "Layer:" },
			{ "lbExternalReferences", "Externe Zeichnungen" },

			{ "tabLayer-NAME[ACTION]", "Layer" },
			{ "tabViews-NAME[ACTION]", "Ansichten" },
			{ "tabProjection-NAME[ACTION]", "Projektion" },
			{ "tabTree-NAME[ACTION]", "Baum" },
			{ "tabDxfTree-NAME[ACTION]", "Struktur" },
			{ "tbZoomToSelection-NAME[ACTION]", "Zeige nächsten Treffer" },
			{ "tbZoomToSelection-TTT[ACTION]", "Zoomt zum nächsten Platz, wo das selektierte Element angezeigt wird" },
			{ "tbZoomToSelection-ICON[ACTION]", "/de/torrino/gimmicks/resources/Zoom.vic" },
			{ "msgNoBounds", "Element wird nicht angezeigt!" },
			{ "tabEntityType-NAME[ACTION]", "Entity-Typen" },

			{ "tabPicking-NAME[ACTION]", "Pickresultate" },
			{ "tabPicking-ICON[ACTION]", "/de/torrino/gimmicks/resources/Hand.vic" },
			{ "tabPicking-TTT[ACTION]", "Zeigt die Resultate des Pickens an" },

			{ "tabMessages-NAME[ACTION]", "Meldungen" },
			{ "tabMessages-ICON[ACTION]", "/de/torrino/gimmicks/resources/Info.vic" },
			{ "tabMessages-TTT[ACTION]", "Zeigt die beim Laden und Knovertieren aufgelaufenen Meldungen an" },

			{ "tabStatistics-NAME[ACTION]", "Statistik" },
			{ "tabStatistics-ICON[ACTION]", "/de/torrino/gimmicks/resources/Statistics.vic" },
			{ "tabStatistics-TTT[ACTION]", "Zeigt statistische Daten der Zeichnung an" },

			{ "infModelLines", "Modell-Linien" },
			{ "infPaperLines", "Papierberichs-Linien" },
			{ "infMinPoint", "Minimale Ecke" },
			{ "infMaxPoint", "Maximale Ecke" },
			{ "infExtent", "Ausdehnung" },
			{ "infLineLength", "Kombinierte Modelllinienl\u00e4nge" },

			{ "btOkay-NAME[ACTION]", "Okay" },

			{ "showInTreeAction-NAME[ACTION]", "Im Baum zeigen" },
			{ "showInTreeAction-TTT[ACTION]", "Zeigt den selektiereten Knoten im Struktur-Baum" },
			{ "showInTreeAction-ICON[ACTION]", "/de/torrino/gimmicks/resources/LinkGo.vic" },

			{ "titleInfo-NAME[ACTION]", "Information" },
			{ "titleStatistics-NAME[ACTION]", "Statistik" },

			{ "tabPickResults", "Resultate" },
			{ "tabPickResultsTooltip", "Zeigt das Ergebnis des Pickens" },
			{ "tabPickSettings", "Einstellungen" },
			{ "tabPickSettingsTooltip", "Erlaubt das Einstellen von Eigenschaften fürs Picken" },

			{ "ppSelectionColor-NAME[ACTION]", "Selektionsfarbe" },
			{ "ppSelectionColor-TTT[ACTION]", "Definiert die Farbe, in der selektierte Elemente hervorgehoben werden" },

			{ "ppPickRadius-NAME[ACTION]", "Pick Radius" },
			{ "ppPickRadius-TTT[ACTION]", "Legt die Toleranz des Pickens fest. Größere Werte erfordern weniger Treffergenauigkeit, aber treffen dafür mehr Elemente." }
	};

	/**
	 * Widens ListResourceBundle's protected getContents to public and returns the table itself,
	 * which ListResourceBundle reads when it first builds its lookup table.
	 */
	public Object[][] getContents() {
		return contents;
	}
}
