/*
 * Supplies the German texts for the same keys as the English base bundle, and ResourceBundle
 * chooses it for German locales. Icon paths are repeated unchanged, so both languages show the
 * same icons; if they were left out, lookup would fall back to the base bundle's identical values.
 * Mnemonic letters are picked per language, for example Z for 'Zeile suchen' where the English has
 * L.
 */
package de.torrino.ac.view.swing;

import java.util.ListResourceBundle;

/**
 * The _de suffix ties this class to German locales under the base name SwingBasicResourceBundle.
 * Renaming either part breaks that match.
 */
public class SwingBasicResourceBundle_de extends ListResourceBundle
	{
	/**
	 * Keys must match the English bundle exactly: a key spelled differently here is no override,
	 * and the English value is shown instead. LayerListSwing:tiBorder appears twice, and the key
	 * table keeps only the later row's value; since both rows read 'Layer:', the result is the
	 * same either way. The %0 token sits before '-Objekt' rather than at the end as in English, so
	 * its position is part of each translation. The mnemonic 'ä' for miTypeSearchAgain is a
	 * non-ASCII letter taken from 'Nächstes'.
	 */
	static final Object[][] contents =
		{
		{ "LayerListSwing:tiBorder", "Layer:" },

		{ "LayerListSwing:acInvertOn-NAME[ACTION]", "An/aus invertieren" },
		{ "LayerListSwing:acInvertOn-TTT[ACTION]", "Invertiert den An-Aus-Status aller selektierten Layer" },
		{ "LayerListSwing:acInvertOn-ICON[ACTION]", "/de/torrino/gimmicks/resources/LampOffOnPair.vic" },

		{ "LayerListSwing:acAllOn-NAME[ACTION]", "Alle an" },
		{ "LayerListSwing:acAllOn-TTT[ACTION]", "Schaltet alle selektierten Layer an" },
		{ "LayerListSwing:acAllOn-ICON[ACTION]", "/de/torrino/gimmicks/resources/LampOn.vic" },

		{ "LayerListSwing:acAllOff-NAME[ACTION]", "Alle aus" },
		{ "LayerListSwing:acAllOff-TTT[ACTION]", "Schaltet alle selektierten Layer aus" },
		{ "LayerListSwing:acAllOff-ICON[ACTION]", "/de/torrino/gimmicks/resources/LampOff.vic" },

		{ "LayerListSwing:acInvertFrozen-NAME[ACTION]", "Gefroren invertieren"},
		{ "LayerListSwing:acInvertFrozen-TTT[ACTION]", "Invertiert den Gefroren-Status aller selektierten Layer" },
		{ "LayerListSwing:acInvertFrozen-ICON[ACTION]", "/de/torrino/gimmicks/resources/DropSnowFlakePair.vic" },

		{ "LayerListSwing:acAllThawed-NAME[ACTION]", "Alle tauen" },
		{ "LayerListSwing:acAllThawed-TTT[ACTION]", "Setzt den Gefroren-Status aller selektierten Layer auf getaut" },
		{ "LayerListSwing:acAllThawed-ICON[ACTION]", "/de/torrino/gimmicks/resources/Drop.vic" },

		{ "LayerListSwing:acAllFrozen-NAME[ACTION]", "Alle gefrieren" },
		{ "LayerListSwing:acAllFrozen-TTT[ACTION]", "Setzt den Status aller selektierten Layer aud gefroren" },
		{ "LayerListSwing:acAllFrozen-ICON[ACTION]", "/de/torrino/gimmicks/resources/SnowFlake.vic" },

		{ "LayerListSwing:acAllVisible-NAME[ACTION]", "Alle anzeigen" },
		{ "LayerListSwing:acAllVisible-TTT[ACTION]", "Macht alle selektierten Layer sichtbar (an und getaut)" },
		{ "LayerListSwing:acAllVisible-ICON[ACTION]", "/de/torrino/gimmicks/resources/Eye.vic" },

		{ "LayerListSwing:acRevert-NAME[ACTION]", "Rücksetzen" },
		{ "LayerListSwing:acRevert-TTT[ACTION]", "Stellt für alle selektierten Layer den in der Datei definierten Zustand wieder her" },
		{ "LayerListSwing:acRevert-ICON[ACTION]", "/de/torrino/gimmicks/resources/Reset.vic" },

		{ "LayerListSwing:acSelectAll-NAME[ACTION]", "Alle selektieren" },
		{ "LayerListSwing:acSelectAll-TTT[ACTION]", "Selektiert alle Layer" },
		{ "LayerListSwing:acSelectAll-ICON[ACTION]", "/de/torrino/gimmicks/resources/Okay.vic" },

		{ "LayerListSwing:acSelectOn-NAME[ACTION]", "Angeschaltete selektieren" },
		{ "LayerListSwing:acSelectOn-TTT[ACTION]", "Selektiert alle angeschalteten Layer" },
		{ "LayerListSwing:acSelectOn-ICON[ACTION]", "/de/torrino/gimmicks/resources/LampOnOkay.vic" },

		{ "LayerListSwing:acSelectOff-NAME[ACTION]", "Ausgeschaltete selektieren" },
		{ "LayerListSwing:acSelectOff-TTT[ACTION]", "Selektiert alle ausgeschalteten Layer" },
		{ "LayerListSwing:acSelectOff-ICON[ACTION]", "/de/torrino/gimmicks/resources/LampOffOkay.vic" },

		{ "LayerListSwing:acSelectFrozen-NAME[ACTION]", "Gefrorene selektieren" },
		{ "LayerListSwing:acSelectFrozen-TTT[ACTION]", "Selektiert all gefrorenen Layer" },
		{ "LayerListSwing:acSelectFrozen-ICON[ACTION]", "/de/torrino/gimmicks/resources/SnowFlakeOkay.vic" },

		{ "LayerListSwing:acSelectThawed-NAME[ACTION]", "Getaute selektieren" },
		{ "LayerListSwing:acSelectThawed-TTT[ACTION]", "Selektiert alle getauten Layer" },
		{ "LayerListSwing:acSelectThawed-ICON[ACTION]", "/de/torrino/gimmicks/resources/DropOkay.vic" },

		{ "LayerListSwing:tiBorder", "Layer:" },

		{ "headWarning", "WARNUNG: " },

		{ "tbDxfTreeBackward-NAME[ACTION]", "Zurück" },
		{ "tbDxfTreeBackward-TTT[ACTION]", "Geht zurück zur letzten Selektion" },
		{ "tbDxfTreeBackward-ICON[ACTION]", "/de/torrino/gimmicks/resources/Backward.vic" },

		{ "tbDxfTreeForward-NAME[ACTION]", "Vorwärts" },
		{ "tbDxfTreeForward-TTT[ACTION]", "Geht vorwärts zur nächsten Selektion" },
		{ "tbDxfTreeForward-ICON[ACTION]", "/de/torrino/gimmicks/resources/Forward.vic" },

		{ "miSearchForHandle-NAME[ACTION]", "Handle suchen" },
		{ "miSearchForHandle-TTT[ACTION]", "Selektiert ein Objekt über sein Handle" },
		{ "miSearchForHandle-MNEMO[ACTION]", "H" },
		{ "titleSearchForHandle", "Nach Handle suchen" },
		{ "miSearchForLine-NAME[ACTION]", "Zeile suchen" },
		{ "miSearchForLine-TTT[ACTION]", "Selectiert ein Objekt anhand der Zeile in der Datei" },
		{ "miSearchForLine-MNEMO[ACTION]", "Z" },
		{ "titleSearchForLine", "Nach Zeile suchen" },
		{ "menuSearchForType-NAME[ACTION]", "Nächstes Object vom Typ " },
		{ "menuSearchForType-MNEMO[ACTION]", "T" },
		{ "menuSearchForType-TTT[ACTION]", "Sucht nach dem nächsten Objekt mit einem bestimmten Typ" },
		{ "miTypeSearchAgain-NAME[ACTION]", "Nächstes %0-Objekt" },
		{ "miTypeSearchAgain-MNEMO[ACTION]", "ä" },
		{ "miTypeSearchAgain-TTT[ACTION]", "Sucht nochmal nach einem Objekt mit dem angegebenen Typ" },

		{ "nodeResources", "Ressourcen" },
		{ "nodeResourceXRefs", "Externe Zeichnungen" },
		{ "nodeResourceFonts", "Fonts" },
		{ "nodeResourceImages", "Bilder" },

		{ "propXRef", "Externe Referenz" },
		{ "propXRefRefPath", "Pfad in der Datei" },
		{ "propXRefState", "Ladestatus"},
		{ "propXRefRealPath", "Ladeort der Zeichnung" },
		{ "propXRefLoadError", "Lade-Fehler" },
		{ "propXRefReferenced", "Direkt genutzt" },

		{ "propFontName", "Name des referenzierten Fonts" },
		{ "propFontFont", "Tatsächlicher Font"},
		{ "propFontLocation", "Ladeort des Fonts" },
		{ "propFontSubst", "Ist dies ein Ersatzfont?" },

		{ "propImgFileLocation", "Position des Bildes laut DXF" },
		{ "propImgLoadLocation", "Tatsächliche Position des Bildes" },
		{ "propImgLoadState", "Ladestatus des Bildes" },
		};


	/**
	 * Hands out the shared static array itself. ListResourceBundle turns it into its key table,
	 * reading each row as a key followed by a non-null value.
	 */
	@Override
	public Object[][] getContents() { return contents; }
	}
