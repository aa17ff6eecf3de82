/*
 * Supplies the viewer's user-interface texts as one static table of key/value pairs, which the
 * standard ListResourceBundle machinery turns into key lookups. The only override, getContents,
 * hands back that static table, so every instance shares the same entries. Keys fall into families
 * by prefix and suffix: status and warning messages, error texts, menu and dialog labels,
 * preference labels with tooltips, save formats and update prompts. Many values carry numbered
 * placeholders such as %0 or %1 that some caller fills in, while a few use printf-style patterns
 * instead, so a translated value must keep exactly the placeholders of the value it replaces.
 */
package de.torrino.app.swing;

import java.util.ListResourceBundle;

import unnamed.Icons;

/**
 * Strings used by the viewer.
 */
public class CaffViewerResourceBundle extends ListResourceBundle implements Icons {
	/**
	 * Each inner array is one entry, with the String key first and its value second;
	 * ListResourceBundle throws a NullPointerException for a null key or value when it builds its
	 * lookup map. Action keys share a stem and differ by suffix: miOpen-NAME, -MNEMO, -ACCEL, -TTT
	 * and -ICON hold the label, a mnemonic letter, a shortcut in the 'control L' form, the tooltip
	 * and a classpath icon path. Values starting with <html> are taken as HTML by Swing labels.
	 * The MPW patterns are printf-style, so %.4f renders 12.345678 as 12.3457. A trailing comma
	 * inside an inner array adds no element.
	 */
	final static Object [][] resourceEntries = {
		// Main strings
		{ "appName", "Sample Viewer" },
		{ "appVersion", "Version %0 by Sam Example" },
		{ "msgOpening", "Opening %0..." },
		{ "msgNoText", "Version without TEXTs" },
		{ "msgConverting", "Converting %0" },
		{ "msgFromShx", "Creating drawing from SHX file %0 (%1), %2 character shapes" },
		{ "msgShowing", "Showing %0" },
		{ "msgShowingLines", "Showing %0 [%1 lines]" },
		{ "msgError", "Error occured" },
		{ "msgScaleInfoPersp", "Distance" },
		{ "msgScaleInfo", "Scale" },
		{ "msgMoveInfo", "Move" },
		{ "msgRotateInfo", "Rotate" },
		{ "msgPickInfo", "Picking" },
		{ "msgPrinting", "Printing..." },
		{ "msgPrintingOk", "Printing complete." },
		{ "msgReleasedMem", "Released %1 bytes." },
		{ "msgAskFileOverwrite", "File %0 already exists.\nOverwrite?" },
		{ "msgSaving", "Saving file %0 ..." },
		{ "msgSavedOk", "Saved file %0 successfully" },
		{ "msgNoMessages", "There are no messages available." },
		{ "msgNoBrowser", "Couldn't open browser for location %0" },
		{ "warnWarnings", "There have been %0 warning(s)!" },
		{ "warnNoFont", "Cannot find font %0, taking TXT instead" },
		{ "warnNoFontLoad", "Cannot load font %0, taking TXT instead" },
		{ "warnFuckJava2", "Cannot load font %0 due to JVM restrictions, taking TXT instead" },
		
		{ "warnLowMemory", "<html><font face=\"sansserif\" size=\"12pt\"><b>Warning: Low"
				   +" Memory!</b><br>See <b>Settings/Miscellaneous/Restart...</b> and <a"
				   +" href=\"%0\">web page</a> for more info<br>(also available via %1"
				   +" menu)" },
		{ "helpMemUrl",
				   "http://viewer.example/projects/viewer/#allowing-for-more-memory:dc8585245ef3e84e5293da96611d8e9c" },
		{ "websiteUrl", "http://viewer.example/projects/viewer/" },
		{ "headWarning", "WARNING: " },
		{ "err!Fonts", "Cannot find fonts..." },
		{ "err!EmptyModel", "Sorry: the created model is empty!" },
		{ "err!noExec", "Cannot execute command '%0'!" },
		{ "err!openFile", "Cannot open file '%0'!" },
		{ "err!noDrawing", "This %0 file holds no drawing the viewer can read!" },

		{ "ciMoveFull", "Move full" } ,
		{ "ciMoveBBox", "Move BBox" } ,
		{ "ciMoveReduced", "Move reduced" } ,
		
		{ "lbReducedMode-NAME[ACTION]", "Moving Mode:" },
		{ "lbClose-NAME[ACTION]", "Close" },

		// File menu
			
		{ "mbFile-NAME[ACTION]", "File" },
		{ "mbFile-MNEMO[ACTION]", "F" },
		
		{ "miOpen-NAME[ACTION]", "Open..." },
		{ "miOpen-MNEMO[ACTION]", "O" },
		{ "miOpen-ACCEL[ACTION]", "control L" },
		{ "miOpen-TTT[ACTION]", "Loads a file." },
		{ "miOpen-ICON[ACTION]", "/de/torrino/gimmicks/resources/Open.vic" },
		
		{ "miAdd-NAME[ACTION]", "Add..." },
		{ "miAdd-MNEMO[ACTION]", "A" },
		{ "miAdd-ACCEL[ACTION]", "control A" },
		{ "miAdd-TTT[ACTION]", "Adds a file to current view." },
		{ "miAdd-ICON[ACTION]", "/de/torrino/gimmicks/resources/Add.vic" },
		
		{ "miClose-NAME[ACTION]", "Close" },
		{ "miClose-MNEMO[ACTION]", "C" },
		{ "miClose-ACCEL[ACTION]", "control Q" },
		{ "miClose-TTT[ACTION]", "Closes the current view window." },
		{ "miClose-ICON[ACTION]", "/de/torrino/gimmicks/resources/Close.vic" },
		
		{ "miCloseAllButActive-NAME[ACTION]", "Close Other Views" },		
		{ "miCloseAllButActive-MNEMO[ACTION]", "O" },
		{ "miCloseAllButActive-TTT[ACTION]", "Closes all views but the currently active view." },
		
		{ "miCloseAll-NAME[ACTION]", "Close ALl Views" },		
		{ "miCloseAll-MNEMO[ACTION]", "A" },
		{ "miCloseAll-TTT[ACTION]", "Closes all view windows." },
		
		{ "miSave-NAME[ACTION]", "Save As..." },
		{ "miSave-MNEMO[ACTION]", "S" },
		{ "miSave-TTT[ACTION]", "Save the current view" },
		{ "miSave-ICON[ACTION]", "/de/torrino/gimmicks/resources/Save.vic" },		
		{ "miSaveImage-NAME[ACTION]", "Save Image As..." },

		{ "miPrint-NAME[ACTION]", "Print..." },
		{ "miPrint-MNEMO[ACTION]", "P" },
		{ "miPrint-ACCEL[ACTION]", "control P" },
		{ "miPrint-TTT[ACTION]", "Print the content of the current view window." },
		{ "miPrint-ICON[ACTION]", "/de/torrino/gimmicks/resources/Print.vic" },
		
		// Edit menu
		{ "mbEdit-NAME[ACTION]", "Edit" },
		{ "mbEdit-MNEMO[ACTION]", "E" },
		
		{ "miPaste-NAME[ACTION]", "Load File(s) from Clipboard" },
		{ "miPaste-MNEMO[ACTION]", "L" },
		{ "miPaste-ACCEL[ACTION]", "control V" },
		{ "miPaste-TTT[ACTION]", "Load DXF/DWG files which path or address are found in"
					  +" the system clipboard." },
		
		{ "miCopyFilename-NAME[ACTION]", "Copy Filename to Clipboard" },		
		{ "miCopyFilename-MNEMO[ACTION]", "y" },
		{ "miCopyFilename-ACCEL[ACTION]", "control C" },
		{ "miCopyFilename-TTT[ACTION]", "Copies the path or URL of the current file to"
					  +" the system clipboard." },
		
		{ "miCopyView-NAME[ACTION]", "Copy View Image to Clipboard" },				
		{ "miCopyView-MNEMO[ACTION]", "V" },
		{ "miCopyView-ACCEL[ACTION]", "control shift C" },
		{ "miCopyView-TTT[ACTION]", "Copies an image of the current view to the clipboard." },
		
		{ "miScreenshot-NAME[ACTION]", "Copy Screenshot to Clipboard" },				
		{ "miScreenshot-MNEMO[ACTION]", "e" },
		{ "miScreenshot-TTT[ACTION]", "Copies a screenshot of this viewer to the clipboard." },
		
		{ "miExit-NAME[ACTION]", "Exit" },
		{ "miExit-MNEMO[ACTION]", "x" },
		{ "miExit-ACCEL[ACTION]", "control X" },
		{ "miExit-TTT[ACTION]", "Exit the viewer" },

		{ "mbOptions-NAME[ACTION]", "Options" },
		{ "mbOptions-MNEMO[ACTION]", "O" },
		
		{ "mbLanguage-NAME[ACTION]", "Language" },
		{ "mbLanguage-MNEMO[ACTION]", "L" },

		{ "miKeys-NAME[ACTION]", "Keys" },
		
		{ "mbCsPos-NAME[ACTION]","CS Position"},
		{ "mbCsPos-MNEMO[ACTION]", "C" },
		
		{ "mbCs3D-NAME[ACTION]","Coordinate System (3D only)"},
		{ "mbCs3D-MNEMO[ACTION]", "S" },

		{ "miCsPosSW-NAME[ACTION]", "SW" },
		{ "miCsPosSE-NAME[ACTION]", "SE" },
		{ "miCsPosNE-NAME[ACTION]", "NE" },
		{ "miCsPosNW-NAME[ACTION]", "NW" },
		
		{ "mbHiDpi-NAME[ACTION]", "HiRes Support" },
		{ "mbHiDpi-TTT[ACTION]", "Support for High Resolution Screens" },
		
		{ "miHiDpiEnlarge-NAME[ACTION]", "Increase Text Size" },
		{ "miHiDpiEnlarge-TTT[ACTION]", "Scale text and icon sizes up" },
		{ "miHiDpiEnlarge-MNEMO[ACTION]", "I" },
		
		{ "miHiDpiReduce-NAME[ACTION]", "Reduce Text Size" },
		{ "miHiDpiReduce-TTT[ACTION]", "Scale text and icon sizes down" },
		{ "miHiDpiReduce-MNEMO[ACTION]", "R" },
		
		{ "miHiDpiReset-NAME[ACTION]", "Reset" },
		{ "miHiDpiReset-TTT[ACTION]", "Resets text and icon sizes to their default values" },
		{ "miHiDpiReset-MNEMO[ACTION]", "t" },

		{ "miGC-NAME[ACTION]", "Try Garbage Collection" },
		
		{ "miSettings-NAME[ACTION]", "Settings..." },
		{ "miSettings-MNEMO[ACTION]", "S" },
		{ "miSettings-TTT[ACTION]", "Change various settings" },
		
		{ "miBgToBlack-NAME[ACTION]","Black Background"},
		{ "miBgToBlack-MNEMO[ACTION]", "B" },
		
		{ "miBgToWhite-NAME[ACTION]","White Background"},
		{ "miBgToWhite-MNEMO[ACTION]", "W" },
		
		{ "miExportPrefs-NAME[ACTION]", "Export Settings..." },
		{ "miExportPrefs-MNEMO[ACTION]", "x" },
		{ "miExportPrefs-TTT[ACTION]", "Allows to save the current settings into"
					  +" a file" },
		
		{ "miImportPrefs-NAME[ACTION]", "Import Settings..." },
		{ "miImportPrefs-MNEMO[ACTION]", "I" },
		{ "miImportPrefs-TTT[ACTION]", "Allows to load the current settings from"
					  +" a file" },
		
		// Info menu
		{ "mbInfo-NAME[ACTION]", "Info" },
		{ "mbInfo-MNEMO[ACTION]", "I" },

		{ "miMsgLog-NAME[ACTION]", "Message Log" },
		{ "miMsgLog-MNEMO[ACTION]", "M" },
		{ "miMsgLog-ACCEL[ACTION]", "control M" },
		{ "miMsgLog-TTT[ACTION]", "Show the message log " },
		{ "miMsgLog-ICON[ACTION]", "/de/torrino/gimmicks/resources/Info.vic" },
		
		{ "miMsgStats-NAME[ACTION]", "Statistics" },
		{ "miMsgStats-MNEMO[ACTION]", "S" },
		{ "miMsgStats-ACCEL[ACTION]", "control T" },
		{ "miMsgStats-TTT[ACTION]", "Show the statistics of the currently visible models" },
		{ "miMsgStats-ICON[ACTION]", "/de/torrino/gimmicks/resources/Statistics.vic" },

		{ "miModel-NAME[ACTION]", "Model" },

		{ "miJVM-NAME[ACTION]", "Java Stuff" },
		
		// Help menu
		{ "mbHelp-NAME[ACTION]", "Help" },
		{ "mbHelp-MNEMO[ACTION]", "H" },

		{ "miWeb-NAME[ACTION]", "Viewer Web Site ..." },
		{ "miWeb-MNEMO[ACTION]", "W" },
		
		{ "miMemory-NAME[ACTION]", "Handling Memory Problems ..." },
		{ "miMemory-MNEMO[ACTION]", "M" },
		
		{ "miUsage-NAME[ACTION]", "Usage" },

		{ "miAbout-NAME[ACTION]", "About ..." },
		{ "miAbout-MNEMO[ACTION]", "A" },

		// Dialog titles
		{ "diaError", "Error" },
		{ "diaOpenFile", "Open DWG/DXF File" },
		{ "diaAddFile", "Add DWG/DXF File" },
		{ "diaPrint", "Print Drawing" },
		{ "diaMessageLog", "Message Log" },
		{ "diaInfo", "Information" },
		{ "diaStatistics", "Statistics" },
		{ "diaStatisticsFor", "Statistics for %0" },
		{ "diaModelInfo", "Model Info" },
		{ "diaVMInfo", "Java Info" },
		{ "diaUsage", "Usage" },
		{ "diaAbout", "About..." },
		{ "diaOverwrite", "Overwrite existing file?" },
		{ "diaSettings", "Settings" },

		// Tabs in about dialog
		{ "tabAboutViewer", "Viewer" },
		{ "tabAboutLicenses", "Licenses" },

		{ "aboutLicenses", "<html><font face=\"sansserif\" size=\"12pt\">Visit the <a"
					+" href=\"http://viewer.example/projects/viewer/#legal\">Viewer Web"
					+" Site</a> to learn more about the license of the Viewer and 3rd"
					+" party software it is using." },

		// About file viewing dialog
		{ "infFileName", "DXF/DWG file name" },
		{ "infNrLines", "Number of created lines" },
		{ "infBBMin", "Minimal Point" },
		{ "infBBMax", "Maximal Point" },
		{ "infBBExt", "Extension" },
		{ "infNrWarn", "Number of warnings" },
		{ "infEntCount", "Number of top level entities" },
		{ "infNoMessages", "Message Log is empty" },

		// VM Info
		{ "vmTotalMemory", "Total memory" },
		{ "vmFreeMemory", "Free memory" },
		{ "vmUsedMemory", "Used memory" },

		// Save actions
		{ "actionSaveImage-NAME[ACTION]", "%0 ..." },
		{ "actionSaveImage-TTT[ACTION]", "Save the current view as an image in %0 format" },
		{ "actionSaveImage-ICON[ACTION]", "/de/torrino/gimmicks/resources/Save.vic" },
		
		{ "actionSavePostscript-NAME[ACTION]", "Postscript ..." },
		{ "actionSavePostscript-TTT[ACTION]", "Save the current view in Postscript format" },
		{ "actionSavePostscript-ICON[ACTION]", "/de/torrino/gimmicks/resources/Save.vic" },
		
		{ "actionSavePDF-NAME[ACTION]", "PDF ..." },
		{ "actionSavePDF-TTT[ACTION]", "Save the current view in PDF format" },
		{ "actionSavePDF-ICON[ACTION]", "/de/torrino/gimmicks/resources/Save.vic" },
		
		{ "actionSaveSVG-NAME[ACTION]", "SVG ..." },
		{ "actionSaveSVG-TTT[ACTION]", "Save the current view in SVG format" },
		{ "actionSaveSVG-ICON[ACTION]", "/de/torrino/gimmicks/resources/Save.vic" },

		// Stray ToolTip Texts
		{ "ttColor", "Change the background color" },
		{ "ttt.memory", "Memory Usage: current/reserved (max. allowed: %0)" },

		// Misc stuff
		{ "MPWunknownPosition", "   " },
		{ "MPWpositionFormat", "x=%.4f / y=%.4f" },
		{ "MPWangleRelFormat", " / \u0394=%.1f\u00b0" },
		{ "MPWangleAbsFormat", " / \u03b1=%.1f\u00b0" },
		{ "MPWtoolTip", "Displays the model coordinates under the mouse"
					  +" (inly in 2D)" },
		
		// Preference strings
		{ "ppCircleSegments-NAME[ACTION]","Arc Smoothness"},
		{ "ppCircleSegments-TTT[ACTION]", "Sets the number of segments"
					  +" created from a complete circle (effective"
					  +" on next load)." },

		{ "ppView3D-NAME[ACTION]", "Display 3D VIEWs" },
		{ "ppView3D-TTT[ACTION]", "If set, 3D AutoCAD VIEWs are displayed in 3D mode." },

		{ "ppVPort3D-NAME[ACTION]", "Display 2D VPORTs" },
		{ "ppVPort3D-TTT[ACTION]", "If set, 3D AutoCAD VPORTs are displayed in 3D mode."
					  +" VPORT configurations will stay 2D." },

		{ "ppCsOn-NAME[ACTION]", "Show CS" },
		{ "ppCsOn-MNEMO[ACTION]", "S" },
		{ "ppCsOn-TTT[ACTION]", "Select whether a coordinate system is displayed" },

		
		{ "ppEnablePicking-NAME[ACTION]", "Enable Picking/File Tree (uses more memory!)" },
		{ "ppEnablePicking-MNEMO[ACTION]", "P" },
		{ "ppEnablePicking-TTT[ACTION]", "Select whether picking and display of the file"
					  +" tree will be enabled (requires restart)" },

		{ "ppUsingLinestyles-NAME[ACTION]", "Use Linestyles (uses more memory"
					  +" and draws slower!)", },
		{ "ppUsingLinestyles-MNEMO[ACTION]", "L", },
		{ "ppUsingLinestyles-TTT[ACTION]", "Select whether linestyles will be used"
					  +" (effective on next load)", },

		{ "ppUsingLineWeight-NAME[ACTION]", "Use Line Weight (draws slower,"
					  +" clutters 3D display!)", },
		{ "ppUsingLineWeight-MNEMO[ACTION]", "W", },
		{ "ppUsingLineWeight-TTT[ACTION]", "Select whether line weight will be"
					  +" used (effective on next load)", },

		{ "ppModelLineWeightFactor-NAME[ACTION]", "Model Line Weight Factor", },
		{ "ppModelLineWeightFactor-MNEMO[ACTION]", "F", },
		{ "ppModelLineWeightFactor-TTT[ACTION]", "Select the width for"
					  +" lines with 1mm width (in pixel, effective on redraw)", },

		{ "ppUsingPointShapes-NAME[ACTION]", "Use Point Shapes"
					  +" (usually draws slower!)", },
		{ "ppUsingPointShapes-MNEMO[ACTION]", "o", },
		{ "ppUsingPointShapes-TTT[ACTION]", "Select whether point shapes will be"
					  +" used (effective on next load)", },

		{ "ppDrawingProxyGraphics-NAME[ACTION]", "Draw Proxy Graphics", },
		{ "ppDrawingProxyGraphics-MNEMO[ACTION]", "P", },
		{ "ppDrawingProxyGraphics-TTT[ACTION]", "Entities of unknown types might"
					  +" define special proxy graphics which can be displayed.", },
		
		{ "ppHandlingInvisibility-NAME[ACTION]", "Support Invisible Items?", },
		{ "ppHandlingInvisibility-MNEMO[ACTION]", "I", },
		{ "ppHandlingInvisibility-TTT[ACTION]", "Entities can be invisble. They are "
							+"ignored when this is switched off, and "
							+"supported when this is switched on.", },
		{ "ppDrawableSkipSize-NAME[ACTION]",      "Don't draw entities smaller than this (0 = draw everything)" },
		{ "ppDrawableSkipSize-MNEMO[ACTION]", "s" },
		{ "ppDrawableSkipSize-TTT[ACTION]", "If not 0 entities smaller than the given size in pixel are not drawn" },
		{ "ppTextSkipHeight-NAME[ACTION]", "Draw smaller texts as a rectangle (0 = draw texts always)" },
		{ "ppTextSkipHeight-MNEMO[ACTION]", "t" },
		{ "ppTextSkipHeight-TTT[ACTION]", "If not 0 texts with a height smaller than the given size in pixel are not drawn" },

		{ "ppTTFAntialising-NAME[ACTION]", "Draw TTF texts anti-aliased" },
		{ "ppTTFAntialising-MNEMO[ACTION]", "a" },
		{ "ppTTFAntialising-TTT[ACTION]", "If set TTF texts are drawn anti-aliased (nicer "
							+"but slower)" },

		{ "ppBgColor-NAME[ACTION]", "Background Color" },
		{ "ppBgColor-TTT[ACTION]", "Select the background color used in the model views" },

		{ "ppFontCacheDir-NAME[ACTION]", "Font Cache Directory" },
		{ "ppFontCacheDir-TTT[ACTION]", "Local directory where fonts downloaded from"
					  +" remote hosts are cached" },
		{ "ppLocalFontDirs-NAME[ACTION]", "Local Font Search Directories" },
		{ "ppLocalFontDirs-TTT[ACTION]", "URLs of directories to look for SHX and DVFT"
					  +" fonts which are on the local computer or net" },
		{ "ppRemoteFontDirs-NAME[ACTION]", "Remote Font Search Directories" },
		{ "ppRemoteFontDirs-TTT[ACTION]", "URLs of directories to look for SHX and DVFT"
					  +" fonts which are on the internet" },
		{ "ppAdditionalLibs-NAME[ACTION]", "Extension Libraries to load during startup" },
		{ "ppAdditionalLibs-TTT[ACTION]", "URLs of directories or JAR files which are loaded"
					  +" for additional functionality (needs restart)" },
		{ "ppAdditionalLibs#diTitle", "Add/change JAR file path or class directory" },
		{ "ppAdditionalLibs#diLabel-NAME[ACTION]", "JAR file or class directory:" },
		{ "ppAdditionalLibs#diButton-NAME[ACTION]", "..." },
		{ "ppAdditionalLibs#diButton-TTT[ACTION]", "Select JAR file or class path" },
		{ "ppAdditionalLibs#diFilter", "*.jar" },
		{ "ppDefaultFont-NAME[ACTION]",	  "Default Font" },
		{ "ppDefaultFont-TTT[ACTION]", "Font used if a referenced font is not available." },
		{ "ppDefaultBigFont-NAME[ACTION]", "Default Bigfont" },
		{ "ppDefaultBigFont-TTT[ACTION]", "Font used if a referenced bigfont is not available." },
		{ "ppLayerWithColorBubbles-NAME[ACTION]", "Display Layer Color" },
		{ "ppLayerWithColorBubbles-TTT[ACTION]",
				   "Adds to each layer in the layer list a bubble indicating the layer color" },
		{ "ppLayerWithColorValues-NAME[ACTION]",
				   "Display Color Value (only if Layer Color is displayed)" },
		{ "ppLayerWithColorValues-TTT[ACTION]",
				   "Displays the color value used in the color bubble for each layer in the layer view" },
		{ "ppCheckUpdate-NAME[ACTION]", "Check for Updates on Program Start?" },
		{ "ppCheckUpdate-TTT[ACTION]","If selected the viewer will check for"
					  +" updates when starting (requires internet access)" },
		
		{ "ppAutoUpdate-NAME[ACTION]", "Automatically Install new Version found"
					  +" during Update Check?" },
		{ "ppAutoUpdate-TTT[ACTION]","If update check is enabled new versions will be installed silently" },
		
		{ "ppErrorRecover-NAME[ACTION]", "Ask for continuing loading on errors?" },
		{ "ppErrorRecover-TTT[ACTION]",
				   "This will display a dialog giving the possibilty to continue loading and "
				   +"report bugs on some load errors" },
		
		{ "ppRestart-NAME[ACTION]", "Restart the viewer with improved memory settings?" },
		{ "ppRestart-TTT[ACTION]","This will trade slower startup for better memory settings during runtime." },
		
		{ "ppFilePreview-NAME[ACTION]", "Display Previews in File Open Dialogs?" },
		{ "ppFilePreview-TTT[ACTION]",
				   "Shows previews in file open dialogs, but may possibly "
				   +"need temporarily lots of memory." },
		{ "ppFilePreviewMaxSize-NAME[ACTION]",
				   "Maximal File Size for Preview (in kBytes, 0 to ignore)" },
		{ "ppFilePreviewMaxSize-TTT[ACTION]",
				   "Defines the maximum size of files for which previews"
				   +" are generated, larger file will not get previews." },
		
		{ "pgViewColors-NAME[ACTION]", "Colors" },
		{ "pgViewMisc-NAME[ACTION]", "Miscellaneous" },
		{ "pgViewCS-NAME[ACTION]", "Coordinate System Display (only 3D)" },

		{ "pgViewModel-NAME[ACTION]", "Model" },
		{ "pgViewModel-TTT[ACTION]", "Settings which influence the model created"
					  +" from the DWG/DXF file" },
		{ "pgView-NAME[ACTION]", "View" },
		{ "pgView-TTT[ACTION]", "Settings which influence the view" },
					  
		{ "pgFonts-NAME[ACTION]", "Fonts" },
		{ "pgFonts-TTT[ACTION]", "Settings which influence how fonts and shapes are loaded" },
					  
		{ "pgLayerSettings-NAME[ACTION]", "Layers" },
		{ "pgLayerSettings-TTT[ACTION]", "Settings for the layer selector" },
					  
		{ "pgUpdate-NAME[ACTION]", "Automatic Update" },
		{ "pgUpdate-TTT[ACTION]", "Settings for automatic update" },
					  
		{ "pgMisc-NAME[ACTION]", "Miscellaneous" },
		{ "pgMisc-TTT[ACTION]", "Other settings" },

		{ "enCsSW-NAME[ACTION]", "South West" },
		{ "enCsSE-NAME[ACTION]", "South East" },
		{ "enCsNE-NAME[ACTION]", "North East" },
		{ "enCsNW-NAME[ACTION]", "North West" },
		{ "ppCsPos-NAME[ACTION]", "Coordinate System Position" },
		{ "ppCsPos-MNEMO[ACTION]", "P" },
		{ "ppCsPos-TTT[ACTION]", "Position of the coordinates system"
					  +" in the view window" },

		{ "enDrawNoReduce-NAME[ACTION]",
				   "No Reducing" },
		{ "enDrawStaticallyReduced-NAME[ACTION]",
				   "Statically" },
		{ "enDrawDynamicallyReduced-NAME[ACTION]",
				   "Dynamically" },
		{ "ppReducedDrawingMode-NAME[ACTION]",
				   "Reduced Drawing Mode" },
		{ "ppReducedDrawingMode-MNEMO[ACTION]", "R" },
		{ "ppReducedDrawingMode-TTT[ACTION]",
				   "Mode to use during model movements (rotation, panning, zooming)" },

		{ "ppModelLines-NAME[ACTION]",
				   "Maximal number of model lines during statically reduced movements" },
		{ "ppModelLines-TTT[ACTION]",
				   "The number of model lines drawn while moving statically reduced" },

		{ "ppModelObjects-NAME[ACTION]", "Maximal number of model objects during"
					  +" dynamically reduced movements" },
		{ "ppModelObjects-TTT[ACTION]", "The number of model lines objects"
					  +" drawn while moving dynamically reduced" },
		{ "ppPreviewLines-NAME[ACTION]", "Maximal model lines in print/save preview" },
		{ "ppPreviewLines-TTT[ACTION]", "The number of model lines drawn in the print/save preview dialog" },
		
		{ "ppProxy-NAME[ACTION]", "HTTP Proxy Settings" },
		{ "ppProxy-TTT[ACTION]", "Settings which define how the internet is accessed" },

		{ "ppProxy-USED-NAME[ACTION]", "Use proxy for HTTP connections" },
		{ "ppProxy-USED-TTT[ACTION]", "Whether a proxy is necessary to access the Internet" },

		{ "ppProxy-HOST-NAME[ACTION]", "Proxy host" },
		{ "ppProxy-HOST-TTT[ACTION]", "Hostname of the machine which acts as a proxy" },

		{ "ppProxy-PORT-NAME[ACTION]", "Proxy port" },
		{ "ppProxy-PORT-TTT[ACTION]", "Proxy port number on the machine which acts as a proxy" },

		{ "ppCodePage-NAME[ACTION]", "Default Codepage" },
		{ "ppCodePage-TTT[ACTION]", "Codepage used for DXF files which do not define one" },

		{ "ppRecentFiles-NAME[ACTION]","Recent Files"},
		{ "ppRecentFiles-MNEMO[ACTION]", "R" },
		{ "ppRecentFiles-TTT[ACTION]", "Shows the files recently loaded" },
		
		{ "ppInvertWheel-NAME[ACTION]", "Mouse wheel direction invert" },
		{ "ppInvertWheel-TTT[ACTION]", "If set rotating the wheel to body makes the model smaller" },
		
		{ "ppMaxAnimationDuration-NAME[ACTION]","Maximum duration of animations in milliseconds"},
		{ "ppMaxAnimationDuration-TTT[ACTION]",
				   "Sets the time available for animation. Use 0 to switch off animations." },
		{ "ppFileFilterNr-NAME[ACTION]","Number of file filter used in open dialog"},
		
		{ "fileHelpText", "dxfhelp.txt" }, // Name of the help file
		{ "nmDxfFiles", "DXF Files" },	// Name of a DXF file type
		{ "nmDwgFiles", "DWG Files" },	// Name of a DWG file type
		{ "nmDxfShxFiles", "DWG, DXF and SHX Files" },
		{ "nmPackedDxfFiles", "DWG, DXF and packed DXF Files" },
		{ "nmPackedDxfShxFiles", "DWG, DXF and SHX Files (possibly packed)" },
		
		// Update
		{ "versionDownloadTitle", "New Version %0" },
		{ "versionDownloadInfo", "New Sample Viewer version %0 available (current: %1)." },
		{ "versionDownloadQuestion", "Do you want to download and install the new"
					  +" version?" },
		{ "versionDownloadAnswerYes", "Download and Install" },
		{ "versionDownloadAnswerNo", "Don't Download" },
	
		{ "versionRestartTitle", "Start Version %0" },
		{ "versionRestartInfo", "Version %0 is now downloaded and installed." },
		{ "versionRestartQuestion", "Do you want to restart the viewer?" },
		{ "versionRestartAnswerYes", "Restart" },
		{ "versionRestartAnswerNo", "Don't restart" },
		
		{ "versionNeedRestartBaseInfo", "Version %0 is now downloaded and installed." },
		{ "versionNeedRestartExtInfo", "You'll need to restart the viewer to run the new version." },

		{ "versionInfoLoadFailure", "Cannot load information file %0!\nError: %1" },
		{ "versionUpdateNotPossibleInfo", "Automatic update from version %0 to version %1"
					  +" is not possible! " },
		{ "versionErrorNotFound", "Unable to download the new version %0 from %2:\n%3" },
		{ "versionErrorNotIO", "Unable to download the new version %0 from %2:\n%3" },
		
		// Internal strings
		{ "de.torrino.ac.swing.RecentFilesPanel#ttt#about", "Click here to open a file dialog"},
		
	};

	/**
	 * Returns the resource contents as an array.
	 */
	@Override
	public Object[][] getContents() {
		// Returns the static array itself rather than a copy, so all instances see the same
		// entries. ListResourceBundle reads this array once, on the first key lookup, and answers
		// every later lookup from its own cached map; entries changed in the array after that
		// point are not seen by the bundle. If a key appeared twice, the later entry's value would
		// replace the earlier one while that map is built. For a key missing here and in any
		// parent bundle, getString throws MissingResourceException.
		return resourceEntries;
	}
		
}
