/*
 * Supplies the English texts and icon resource paths for the layer list actions, the tree
 * navigation and search actions, and the resource and property labels of the Swing view, as
 * key/value pairs for ListResourceBundle. It has no locale suffix, so ResourceBundle falls back to
 * it when a locale bundle such as the German or Brazilian Portuguese one lacks a key. Action keys
 * share a stem and differ in a suffix before [ACTION]: -NAME holds the label, -TTT a descriptive
 * sentence, -ICON a classpath path to a .vic resource, and -MNEMO a single letter.
 */
package de.torrino.ac.view.swing;

import java.util.ListResourceBundle;

/**
 * Keeps the base name that the locale variants extend with _de and _pt_BR. getBundle finds those
 * variants by this name.
 */
public class SwingBasicResourceBundle extends ListResourceBundle
	{
	/**
	 * Each row is a two-element pair of key and value, and ListResourceBundle rejects a null key
	 * or value with a NullPointerException when it builds its lookup. Keys with the
	 * LayerListSwing: prefix belong to the layer list; the rest are unprefixed. Values are used as
	 * written, so the trailing spaces after 'WARNING:' and 'Next Object of Type' are part of the
	 * text, and the %0 token in miTypeSearchAgain-NAME stays literal in the string. A locale
	 * bundle overrides an entry only if it repeats the key exactly.
	 */
	static final Object[][] contents =
		{
		{ "LayerListSwing:tiBorder", "Layers:" },

		{ "LayerListSwing:acInvertOn-NAME[ACTION]", "Invert on/off" },
		{ "LayerListSwing:acInvertOn-TTT[ACTION]", "Inverts the on/off state of all selected layers" },
		{ "LayerListSwing:acInvertOn-ICON[ACTION]", "/de/torrino/gimmicks/resources/LampOffOnPair.vic" },

		{ "LayerListSwing:acAllOn-NAME[ACTION]", "All on" },
		{ "LayerListSwing:acAllOn-TTT[ACTION]", "Switches all selected layers on" },
		{ "LayerListSwing:acAllOn-ICON[ACTION]", "/de/torrino/gimmicks/resources/LampOn.vic" },

		{ "LayerListSwing:acAllOff-NAME[ACTION]", "All off" },
		{ "LayerListSwing:acAllOff-TTT[ACTION]", "Switches all selectd layers off" },
		{ "LayerListSwing:acAllOff-ICON[ACTION]", "/de/torrino/gimmicks/resources/LampOff.vic" },

		{ "LayerListSwing:acInvertFrozen-NAME[ACTION]", "Invert frozen"},
		{ "LayerListSwing:acInvertFrozen-TTT[ACTION]", "Inverts the frozen/thawed state of all selected layers" },
		{ "LayerListSwing:acInvertFrozen-ICON[ACTION]", "/de/torrino/gimmicks/resources/DropSnowFlakePair.vic" },

		{ "LayerListSwing:acAllThawed-NAME[ACTION]", "All thawed" },
		{ "LayerListSwing:acAllThawed-TTT[ACTION]", "Sets the frozen state of all selected layers to thawed" },
		{ "LayerListSwing:acAllThawed-ICON[ACTION]", "/de/torrino/gimmicks/resources/Drop.vic" },

		{ "LayerListSwing:acAllFrozen-NAME[ACTION]", "All frozen" },
		{ "LayerListSwing:acAllFrozen-TTT[ACTION]", "Sets the frozen/thawed state of all selected layers to frozen" },
		{ "LayerListSwing:acAllFrozen-ICON[ACTION]", "/de/torrino/gimmicks/resources/SnowFlake.vic" },

		{ "LayerListSwing:acAllVisible-NAME[ACTION]", "All visible" },
		{ "LayerListSwing:acAllVisible-TTT[ACTION]", "Makes all selected layers visible by switching them on und unfreezing them" },
		{ "LayerListSwing:acAllVisible-ICON[ACTION]", "/de/torrino/gimmicks/resources/Eye.vic" },

		{ "LayerListSwing:acRevert-NAME[ACTION]", "Revert" },
		{ "LayerListSwing:acRevert-TTT[ACTION]", "Recreates the visibility as defined in the file" },
		{ "LayerListSwing:acRevert-ICON[ACTION]", "/de/torrino/gimmicks/resources/Reset.vic" },

		{ "LayerListSwing:acSelectAll-NAME[ACTION]", "Select all" },
		{ "LayerListSwing:acSelectAll-TTT[ACTION]", "Selects all layers" },
		{ "LayerListSwing:acSelectAll-ICON[ACTION]", "/de/torrino/gimmicks/resources/Okay.vic" },

		{ "LayerListSwing:acSelectOn-NAME[ACTION]", "Select on" },
		{ "LayerListSwing:acSelectOn-TTT[ACTION]", "Selects all switched on layers" },
		{ "LayerListSwing:acSelectOn-ICON[ACTION]", "/de/torrino/gimmicks/resources/LampOnOkay.vic" },

		{ "LayerListSwing:acSelectOff-NAME[ACTION]", "Select off" },
		{ "LayerListSwing:acSelectOff-TTT[ACTION]", "Selects all switched off layers" },
		{ "LayerListSwing:acSelectOff-ICON[ACTION]", "/de/torrino/gimmicks/resources/LampOffOkay.vic" },

		{ "LayerListSwing:acSelectFrozen-NAME[ACTION]", "Select frozen" },
		{ "LayerListSwing:acSelectFrozen-TTT[ACTION]", "Selects all frozen layers" },
		{ "LayerListSwing:acSelectFrozen-ICON[ACTION]", "/de/torrino/gimmicks/resources/SnowFlakeOkay.vic" },

		{ "LayerListSwing:acSelectThawed-NAME[ACTION]", "Select thawed" },
		{ "LayerListSwing:acSelectThawed-TTT[ACTION]", "Selects all thawed layers" },
		{ "LayerListSwing:acSelectThawed-ICON[ACTION]", "/de/torrino/gimmicks/resources/DropOkay.vic" },

		{ "headWarning", "WARNING: " },

		{ "tbDxfTreeBackward-NAME[ACTION]", "Back" },
		{ "tbDxfTreeBackward-TTT[ACTION]", "Go back to last selection" },
		{ "tbDxfTreeBackward-ICON[ACTION]", "/de/torrino/gimmicks/resources/Backward.vic" },

		{ "tbDxfTreeForward-NAME[ACTION]", "Forward" },
		{ "tbDxfTreeForward-TTT[ACTION]", "Go forward to next selection" },
		{ "tbDxfTreeForward-ICON[ACTION]", "/de/torrino/gimmicks/resources/Forward.vic" },

		{ "miSearchForHandle-NAME[ACTION]", "Search for Handle" },
		{ "miSearchForHandle-TTT[ACTION]", "Selects an Object via its Handle" },
		{ "miSearchForHandle-MNEMO[ACTION]", "H" },
		{ "titleSearchForHandle", "Search for Handle" },
		{ "miSearchForLine-NAME[ACTION]", "Search for Line" },
		{ "miSearchForLine-TTT[ACTION]", "Selects an Object via its line in the file" },
		{ "miSearchForLine-MNEMO[ACTION]", "L" },
		{ "titleSearchForLine", "Search for Line" },
		{ "menuSearchForType-NAME[ACTION]", "Next Object of Type " },
		{ "menuSearchForType-MNEMO[ACTION]", "T" },
		{ "menuSearchForType-TTT[ACTION]", "Goes to the next object of a given type" },
		{ "miTypeSearchAgain-NAME[ACTION]", "Search again for %0" },
		{ "miTypeSearchAgain-MNEMO[ACTION]", "A" },
		{ "miTypeSearchAgain-TTT[ACTION]", "Searches again for the same type" },

		{ "nodeResources", "Resources" },
		{ "nodeResourceXRefs", "External Drawings" },
		{ "nodeResourceFonts", "Fonts" },
		{ "nodeResourceImages", "Images" },

		{ "propXRef", "External Reference" },
		{ "propXRefRefPath", "Path in File" },
		{ "propXRefState", "Load State"},
		{ "propXRefRealPath", "Load Location of Drawing" },
		{ "propXRefLoadError", "Load Error" },
		{ "propXRefReferenced", "Used directly" },

		{ "propFontName", "Referenced Font Name" },
		{ "propFontFont", "Associated Font"},
		{ "propFontLocation", "Load Location of Font" },
		{ "propFontSubst", "Is the font substituted?" },

		{ "propImgFileLocation", "Location from DXF" },
		{ "propImgLoadLocation", "Real Location" },
		{ "propImgLoadState", "Image Load Status" },
		};


	/**
	 * Returns the static array itself rather than a copy, and ListResourceBundle reads its pairs
	 * when it first builds its key table. The method is public here, where the superclass declares
	 * it protected.
	 */
	@Override
	public Object[][] getContents() { return contents; }
	}
