/*
 * Main window of a drawing viewer. Static setting objects are nested into tabbed groups, and the
 * constructor loads them from a Preferences node before it builds the frame. The frame has a
 * status bar, a vertical toolbar, menus and a card panel that switches between a thumbnail view
 * and tabbed drawing views. Every file path goes through loadFile, which hands it to the tabbed
 * pane together with load options built from the current settings. View images are saved through
 * ImageIO on a background thread. Settings are written back by savePreferences on exit or close,
 * and can be exported to or imported from XML files.
 */
package de.torrino.app.swing;

import de.torrino.autocad.DefaultLoader;
import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.FontResolver;
import de.torrino.autocad.LoadContext;
import de.torrino.autocad.LoadFlag;
import de.torrino.autocad.NestingMode;
import de.torrino.ac.AcSettings.ReadMode;
import de.torrino.ac.database.CodePage;
import de.torrino.ac.model.standard.spatial.SpatialNode;
import de.torrino.ac.swing.dialogs.PagePreview;
import de.torrino.ac.swing.dialogs.ReadErrorDialog;
import de.torrino.ac.view.standard.print.PrintPreview;
import de.torrino.ac.view.standard.print.ZeroMarginHelper;
import de.torrino.ac.view.swing.FilePreview;
import de.torrino.ac.view.swing.MemoryIndicator;
import de.torrino.ac.view.swing.ProgressStatusPanel;
import de.torrino.gimmicks.swing.ExtensionFileFilter;
import de.torrino.gimmicks.swing.SingleExtensionFileFilter;
import de.torrino.gimmicks.swing.PersistentFileChooser;
import de.torrino.i18n.ErrorMessages;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;
import de.torrino.util.settings.swing.BooleanSetting;
import de.torrino.util.settings.swing.ChoiceSetting;
import de.torrino.util.settings.swing.ColorSetting;
import de.torrino.util.settings.swing.DefaultStringSetting;
import de.torrino.util.settings.swing.DoubleSetting;
import de.torrino.util.settings.swing.FileSelectionMode;
import de.torrino.util.settings.swing.FileSetting;
import de.torrino.util.settings.swing.IntSetting;
import de.torrino.util.settings.swing.ItemSelectionListener;
import de.torrino.util.settings.swing.ListSetting;
import de.torrino.util.settings.swing.LongSetting;
import de.torrino.util.settings.swing.LookAndFeelSetting;
import de.torrino.util.settings.swing.ProxySettings;
import de.torrino.util.settings.swing.RecentListSetting;
import de.torrino.util.settings.swing.TabbedSettings;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import unnamed.DirectoryPreference;
import unnamed.WindowBoundsPreference;
import unnamed.FilePreference;
import unnamed.EnumPreference;
import unnamed.IntPreference;
import unnamed.StoredPreference;
import unnamed.RenderOptions;
import unnamed.ErrorCallback;
import unnamed.HitTester;
import unnamed.ReduceMode;
import unnamed.RenderableView;
import unnamed.ViewFactory;
import unnamed.Collections2;
import unnamed.Menu;
import unnamed.MainMenuBar;
import unnamed.ProgressListener;
import unnamed.FileOrUrlDrop;
import unnamed.Cursor2;
import unnamed.EventExceptionHandler;
import unnamed.ReferenceStrength;
import unnamed.FontSizer;
import unnamed.Counter;
import unnamed.Settings;
import unnamed.BackgroundTask;

/**
 * Serves as the context for its actions and export code, as the listener for recent-file picks,
 * and as the handler for load errors and AWT event exceptions, all of which end in handleError.
 */
public class MainWindow extends BaseAction
        implements AppContext, Palette, ExportContext, ItemSelectionListener, ErrorCallback, EventExceptionHandler {
    /*
	 * Init J18N
	 */
	static {
		// Static blocks and static field initialisers run in textual order, so this bundle is
		// registered before any of the settings below are constructed.
		I18n.addAppResourceBase("de.torrino.app.swing.CaffViewerResourceBundle");
	}

	/**
	 * Read once from a system setting and false by default; it controls the screenshot action, the
	 * Debug menu and the matching context-menu entry.
	 */
	private static final boolean debugMode = Settings.getBooleanProperty("debug", false);
	/**
	 * True by default. When set, savePreferences stores the current font size offset and the
	 * constructor queues a runnable for the context menu.
	 */
	static final boolean hiDpi = Settings.getBooleanProperty("hidpi", true);

	/**
	 * Holds Integer.MIN_VALUE until savePreferences writes the FontSizer offset into it; it is
	 * persisted through settingsArray.
	 */
	static final IntSetting hiResDelta = new IntSetting("HI_RES_DELTA", "ppHiResDelta", Integer.MIN_VALUE);
	/**
	 * Filled by loadFile only when the window was not started from a network location.
	 */
	static private final RecentListSetting recentFiles = new RecentListSetting("RECENT_FILES", "ppRecentFiles");
	/**
	 * Position of the last chosen filter in the chooser's filter array. The default of -1 makes
	 * setupFileChooser throw and catch ArrayIndexOutOfBoundsException, which falls back to the
	 * packed-files filter.
	 */
	static private final IntSetting fileFilterIndex = new IntSetting("FILE_FILTER_NR", "ppFileFilterNr", -1);


	/*
	 *	Settings
	 */

	static private final WindowBoundsPreference mainFrameBounds = new WindowBoundsPreference("MAIN_FRAME_BOUNDS");
	/**
	 * Each bounds store is persisted by being listed in settingsArray.
	 */
	static private final WindowBoundsPreference infoDialogBounds = new WindowBoundsPreference("DIA_INFO_BOUNDS");
	static final WindowBoundsPreference settingsDialogBounds = new WindowBoundsPreference("DIA_SETTINGS_BOUNDS");
	/**
	 * Uses the read-error dialog's own store, so those bounds are saved and loaded together with
	 * this window's settings.
	 */
	static private final WindowBoundsPreference readErrorDialogBounds = ReadErrorDialog.boundsStore;
	static final LookAndFeelSetting appSettings = LookAndFeelSetting.getInstance();
	/**
	 * Off by default on macOS and on everywhere else.
	 */
	static private final BooleanSetting filePreview = new BooleanSetting("FILE_PREVIEW", "ppFilePreview", !Settings.isMacOS());
	/**
	 * The value is in kilobytes, because callers multiply it by 1024L. The default 20000 gives
	 * 20,480,000 bytes, and the long multiplication keeps Integer.MAX_VALUE from overflowing.
	 */
	static private final IntSetting filePreviewMaxSize = new IntSetting("FILE_PREVIEW_MAX_SIZE", "ppFilePreviewMaxSize", 20000, 0, Integer.MAX_VALUE, 1000, true);
	static private final BooleanSetting layerWithColorBubbles = new BooleanSetting("LAYER_WITH_COLOR_BUBBLES", "ppLayerWithColorBubbles", true);
	static private final BooleanSetting layerWithColorValues = new BooleanSetting("LAYER_WITH_COLOR_VALUES", "ppLayerWithColorValues", false);
	static final BooleanSetting coordinatesSystemVisible = new BooleanSetting("View_DisplayingCoordinatesSystem", "ppCsOn", true);
	static final BooleanSetting use3DViews = new BooleanSetting("USE_3D_VIEWS", "ppView3D", RenderOptions.CREATE_3D_VIEWS);
	static final BooleanSetting use3DViewports = new BooleanSetting("USE_3D_VPORTS", "ppVPort3D", RenderOptions.CREATE_3D_VPORTS);
	/**
	 * Ranges from 4 to 65536 in steps of 4, with 108 as the default.
	 */
	static final IntSetting circleSegments = new IntSetting("CONVERT_CIRCLE_SEGMENTS", "ppCircleSegments", 108, 4, 65536, 4, false);
	static final BooleanSetting usingLinestyles = new BooleanSetting("View_UsingLinestyles", "ppUsingLinestyles", true);
	static final BooleanSetting usingLineWeight = new BooleanSetting("View_UsingLineWeight", "ppUsingLineWeight", true);
	static final DoubleSetting modelLineWeightFactor = new DoubleSetting("View_ModelLineWeightFactor", "ppModelLineWeightFactor", 4, 0, 20, 0.5);
	static final BooleanSetting usingPointShapes = new BooleanSetting("View_UsingPointShapes", "ppUsingPointShapes", true);
	static final BooleanSetting drawingProxyGraphics = new BooleanSetting("View_DrawingProxyGraphics", "ppDrawingProxyGraphics", true);
	static final BooleanSetting handlingInvisibility = new BooleanSetting("View_HandlingInvisibility", "ppHandlingInvisibility", true);
	static final BooleanSetting pickingEnabled = new BooleanSetting("View_PickingEnabled", "ppEnablePicking", true);
	/**
	 * A lower bound of 0 lets drawables or text of any size be drawn.
	 */
	static final DoubleSetting skipDrawSize = new DoubleSetting("View_SkipDrawSize", "ppDrawableSkipSize", 2, 0, Double.MAX_VALUE, 0.1);
	static final DoubleSetting skipTextHeight = new DoubleSetting("View_SkipTextHeight", "ppTextSkipHeight", 2, 0, Double.MAX_VALUE, 0.1);
	static final BooleanSetting antialiasedText = new BooleanSetting("View_DrawHighQualityAntialiased", "ppTTFAntialising", true);
	/**
	 * Defaults come from the remote options' search paths. fixFontDirs prepends the basis font
	 * directory and removes null, duplicate and stale entries.
	 */
	static private final ListSetting localFontDirs = new ListSetting("DXF_SET_FAST_FONT_DIRS_", "ppLocalFontDirs", DefaultOptions.remoteOptions.getSearchPaths(), FileSelectionMode.DirectoriesOnly);
	static private final ListSetting remoteFontDirs = new ListSetting("DXF_SET_SLOW_FONT_DIRS_", "ppRemoteFontDirs", DefaultOptions.remoteOptions.getFallbackNames(), FileSelectionMode.DirectoriesOnly);
	/**
	 * fixFontDirs turns each entry into a URL and adds them as libraries.
	 */
	static private final ListSetting additionalLibs = new ListSetting("DXF_FRAME_ADDITIONAL_LIBS_", "ppAdditionalLibs", Collections.<String>emptyList(), FileSelectionMode.FilesAndDirectories);
	static private final DefaultStringSetting defaultFont = new DefaultStringSetting("DXF_DEFAULT_FONT", "ppDefaultFont", "simplex.shx");
	static private final DefaultStringSetting defaultBigFont = new DefaultStringSetting("DXF_DEFAULT_BIGFONT", "ppDefaultBigFont", "arial.ttf");
	static final FilePreference loadDir = new DirectoryPreference("LOAD_DIR");
	static private final FilePreference saveDir = new DirectoryPreference("SAVE_DIR");
	static final FilePreference viewSaveDir = new DirectoryPreference("VIEW_SAVE_DIR");
	static private final FilePreference prefsSaveDir = new DirectoryPreference("PREFS_SAVE_DIR");
	/**
	 * A system property can override the colour; otherwise FOREGROUND_COLOR is used.
	 */
	static final ColorSetting backgroundColor = new ColorSetting("View_BackgroundColor", "ppBgColor", Settings.getColorProperty("dxfviewer.bgcolor", FOREGROUND_COLOR));
	static private final IntPreference csSouthWest = new IntPreference("enCsSW", 5);
	static private final IntPreference csSouthEast = new IntPreference("enCsSE", 9);
	static private final IntPreference csNorthEast = new IntPreference("enCsNE", 10);
	static private final IntPreference csNorthWest = new IntPreference("enCsNW", 6);
	/**
	 * The corner choice starts at csSouthWest; its four options are the stored integer preferences
	 * above.
	 */
	static final ChoiceSetting<Integer> csPosition = new ChoiceSetting<Integer>(csSouthWest, "View_CoordinatesSystemPosition", "ppCsPos", csSouthWest, csSouthEast, csNorthEast, csNorthWest);
	static private final EnumPreference<ReduceMode> noReduce = new EnumPreference<ReduceMode>("enDrawNoReduce", ReduceMode.NO_REDUCE);
	static private final EnumPreference<ReduceMode> staticallyReduced = new EnumPreference<ReduceMode>("enDrawStaticallyReduced", ReduceMode.STATICALLY_REDUCED);
	static private final EnumPreference<ReduceMode> dynamicallyReduced = new EnumPreference<ReduceMode>("enDrawDynamicallyReduced", ReduceMode.DYNAMICALLY_REDUCED);
	/**
	 * Dynamic reduction is the initial choice among the three reduce modes.
	 */
	static final ChoiceSetting<Enum<ReduceMode>> reducedDrawMode = new ChoiceSetting<Enum<ReduceMode>>(dynamicallyReduced, "View_ReducedDrawMode", "ppReducedDrawingMode", noReduce, staticallyReduced, dynamicallyReduced);
	static private final FileSetting fontCacheDir = new FileSetting("DXF_SET_FONT_CACHE_DIR", "ppFontCacheDir", DefaultOptions.remoteOptions.getFontDirectory());
	static final IntSetting maxStaticReducedLines = new IntSetting("View_MaxStaticReducedLines", "ppModelLines", 20000, 1000, Integer.MAX_VALUE, 1000);
	static final IntSetting maxDynamicReducedObjects = new IntSetting("View_MaxDynamicReducedObjects", "ppModelObjects", 2000, 1000, Integer.MAX_VALUE, 1000);
	static private final IntSetting previewLines = new IntSetting("PSOUT.PREVIEW.LINES", "ppPreviewLines", PagePreview.reduceLinesThreshold, 1000, Integer.MAX_VALUE, 1000);
	/**
	 * Defaults to CodePage.DEFAULT; the options are every CodePage value, ordered by the created
	 * comparator.
	 */
	static private final ChoiceSetting<CodePage> codePage = new ChoiceSetting<CodePage>(CodePage.DEFAULT, "DXF_SET_CODEPAGE", "ppCodePage", ChoiceSetting.createComparator(), Collections2.asList(CodePage.VALUES));
	/**
	 * Each group bundles settings for one settings page. Groups can nest, as viewGroup and
	 * allGroup show.
	 */
	static private final TabbedSettings fontsGroup = new TabbedSettings("pgFonts", false, codePage, fontCacheDir, localFontDirs, remoteFontDirs, defaultFont, defaultBigFont);
	static private final ProxySettings proxy = new ProxySettings("PROXY", "ppProxy");
	static final BooleanSetting invertWheel = new BooleanSetting("View_InvertWheel", "ppInvertWheel", Settings.isMacOS());
	static final LongSetting maxAnimationTime = new LongSetting("View_MaxAnimationTime", "ppMaxAnimationDuration", 500, 0, 120 * 1000, 100);
	static final BooleanSetting checkUpdate = new BooleanSetting("CHECK_UPDATE", "ppCheckUpdate", false);
	static final BooleanSetting autoUpdate = new BooleanSetting("AUTO_UPDATE", "ppAutoUpdate", false);
	static final BooleanSetting errorRecover = new BooleanSetting("ERROR_RECOVER", "ppErrorRecover", true);
	static private final TabbedSettings layerSettingsGroup = new TabbedSettings("pgLayerSettings", false, layerWithColorBubbles, layerWithColorValues);
	static private final TabbedSettings viewMiscGroup = new TabbedSettings("pgViewMisc", false, use3DViews, use3DViewports, usingLinestyles, usingLineWeight, modelLineWeightFactor, usingPointShapes, handlingInvisibility, drawingProxyGraphics, pickingEnabled, invertWheel);
	static private final TabbedSettings viewColorsGroup = new TabbedSettings("pgViewColors", false, backgroundColor);
	static private final TabbedSettings viewCsGroup = new TabbedSettings("pgViewCS", false, coordinatesSystemVisible, csPosition);
	static private final TabbedSettings viewModelGroup = new TabbedSettings("pgViewModel", false, circleSegments, antialiasedText, skipTextHeight, skipDrawSize, reducedDrawMode, maxStaticReducedLines, maxDynamicReducedObjects, previewLines, maxAnimationTime);
	static private final TabbedSettings viewGroup = new TabbedSettings("pgView", false, viewColorsGroup, viewCsGroup, viewMiscGroup );
	static private final TabbedSettings updateGroup = new TabbedSettings("pgUpdate", false, checkUpdate, autoUpdate);
	static private final TabbedSettings miscGroup = new TabbedSettings("pgMisc", false, CaffViewer.restartSetting, filePreview, filePreviewMaxSize, errorRecover);
	/**
	 * The root group is the only one built with true. Only this group, not its member settings, is
	 * listed in settingsArray.
	 */
	static final TabbedSettings allGroup = new TabbedSettings("pgAll", true, viewModelGroup, viewGroup, fontsGroup, layerSettingsGroup, proxy, updateGroup, miscGroup);


	/**
	 * applyPreferences loads and savePreferences saves these entries in this order, one by one.
	 */
	static private final StoredPreference[] settingsArray = new StoredPreference[]{
		recentFiles,
		allGroup,
		mainFrameBounds,
		infoDialogBounds,
		settingsDialogBounds,
		readErrorDialogBounds,
		PersistentFileChooser.sizeKey,
		de.torrino.ac.view.swing.combined.CombinedPanel.settingsRoot,
		loadDir,
		saveDir,
		viewSaveDir,
		prefsSaveDir,
		fileFilterIndex,
		appSettings,
        hiResDelta
	};

	/*
	 *	Plug-ins for Save-As-Actions
	 */

	static private final String svgActionClasses[] = new String[]{
			"de.torrino.ac.swing.optional.SVGSaveAction"
	};

	/*
	 *	Infrastructure
	 */

	private static final ViewFactory viewProvider = new SettingsBridge();
    /**
     * Every LoadContext from createLoadOptions uses this mode: ReadForWriting when the property is
     * true, otherwise ReadForViewing.
     */
    private static final ReadMode readMode = Settings.getBooleanProperty("dxf.read.all", false) ? ReadMode.ReadForWriting : ReadMode.ReadForViewing;


	/*
	 *	Variables
	 */

	final ProgressStatusPanel statusPanel;
	/**
	 * Set once in the constructor from server != null. When true, no recent files or load
	 * directory are recorded and the File menu is left out.
	 */
	private final boolean startedFromUrl;
	/**
	 * Colours of the status bar: loadColor is set in loadFile and saveColor in saveFile.
	 */
	private Color loadColor = BACKGROUND_COLOR,
			saveColor = SELECTION_COLOR;

	/**
	 * The tabbed drawing pane. Several methods call viewPanel.getSpatialDisplay() and use the
	 * result directly, so they need a tab to be open.
	 */
	final de.torrino.ac.view.swing.combined.CombiTabbedPane viewPanel;

	/**
	 * Save-as actions: the image formats, PDF, PostScript and any plug-in that loads. All start
	 * disabled and appear in the Save submenus of both menus.
	 */
	final Collection<Action> actionList;

	/**
	 * May be null. applyPreferences, savePreferences and writePreferences do nothing in that case.
	 */
	private final Preferences preferences;

	/**
	 * Dont show a dialog, but exit the application in case of an error.
	 * For batch use.
	 */
	private boolean exitOnError = false;

	/**
	 * showMessage shows a dialog only while this counter reads 0.
	 */
	final Cursor2 taskTracker = new Counter();


	/*
	 *	Actions
	 */

	private final Action openAction = new OpenFileAction(this, "miOpen");
	/**
	 * These actions are shared by the menu bar, toolbar and context menu, so setEnabled on one
	 * action changes every place it appears.
	 */
	final Action addAction = new AddFileAction(this, "miAdd");
	final Action closeAction = new CloseAction(this, "miClose");
	final Action closeAllButActiveAction = new CloseAllButActiveAction(this, "miCloseAllButActive");
	final Action closeAllAction = new CloseAllAction(this, "miCloseAll");
	final Action printAction = new PrintAction(this, "miPrint");
	private final Action pasteAction = new PasteAction(this, "miPaste");
	final Action copyFilnameAction = new CopyFilenameAction(this, "miCopyFilename");
	final Action copyViewAction = new CopyViewAction(this, "miCopyView");
	private final Action screenshotAction = new CopyScreenshotAction(this, "miScreenshot");
	private final Action exitAction = new ExitAction(this, "miExit");
	final Action settingsAction = new SettingsDialogAction(this, "miSettings");
	final Action aboutAction = new AboutAction(this, "miAbout");
	final Action exportPrefsAction = new ExportPreferencesAction(this, "miExportPrefs");
	final Action importPrefsAction = new ImportPreferencesAction(this, "miImportPrefs");

	/**
	 * Built once in the constructor and handed to the thumbnail grid shown in the empty view.
	 */
	final Image aboutImage;

	/*
	 * Startup
	 */

	private void createIcons() {
		// Sizes whose resource does not load are skipped; if none load, an empty list is set.
		final List<Image> iconImages = new LinkedList<Image>();
		int sizes[] = new int[]{16, 24, 32, 48, 64, 72, 96, 128, 180, 256};
		Image resource;
		for (int size : sizes) {
			resource = Settings.loadImage(String.format("/de/torrino/ac/swing/resources/icon_%d.png", size));
			if (resource != null) {
				iconImages.add(resource);
			}
		}

		setIconImages(iconImages);
	}

	/**
	 * Plug-ins are created by reflection with a no-arg constructor. Any Throwable is swallowed,
	 * including a missing class or a failed cast to ContextAction, so that plug-in is left out of
	 * actionList.
	 */
	private void loadPluginActions() {
		ContextAction a;
		Class c;
		for (String s : svgActionClasses) {
			try {
				c = Class.forName(s);
				// The cast requires the plug-in class to extend ContextAction.
				a = (ContextAction) c.newInstance();
				a.setContext(this);
				actionList.add(a);
			}
			catch (Throwable e) {
				// plug-in not available
			}
		}
	}

	/**
	 * Writes the local font directories, numbered from 0, as one debug message.
	 */
	private static void logFontDirs(String title) {
		final StringBuilder sb = new StringBuilder();
		int x = 0;
		for (String s : localFontDirs.getItems()) {
			sb.append("\n").append(x++).append(": ").append(s);
		}
		Debug.message("Local font dirs (%0):%1", title, sb);

	}

	/**
	 * Also called by readPreferences after an import, so imported values reach the static
	 * settings.
	 */
	private void applyPreferences() {
		logFontDirs("before load");

		// With no preferences node, every setting keeps its constructor default.
		if (preferences != null) {
			for (StoredPreference p : settingsArray) {
				p.load(preferences);
			}
		}
	}

	/**
	 * Must run after viewPanel and statusPanel exist, because it hands preferences to both of
	 * them.
	 */
	private void fixFontDirs() {
		logFontDirs("after load, before fix");
		final String defaultLoadDir = de.torrino.ac.fonts.FontConfig.defaultLoadListener.getBasisFontDir();
		// The basis font directory is inserted at position 0 only when it is missing, so repeated
		// calls never add it twice.
		if (defaultLoadDir != null && !Collections2.contains(localFontDirs.getItems(), defaultLoadDir)) {
			localFontDirs.insertItem(defaultLoadDir, 0);
		}

		// remove empty, obsolete and duplicate entries
		int i = 0;
		final Set<String> s = new HashSet<String>();
		// Iterates over a copy while removing from the live list. The index i moves only past kept
		// entries, so it always points at the current item. For example, [a, null, a, b] keeps a
		// (i=1), removes null at 1, removes the duplicate a at 1, then keeps b (i=2), leaving [a,
		// b].
		for (String dir : new ArrayList<String>(localFontDirs.getItems())) {
			if (dir == null) {
				localFontDirs.removeItem(i);
				continue;
			}
			else if (dir.startsWith("http") && dir.contains("viewer.example/applettest")) {
				localFontDirs.removeItem(i);
				continue;
			}
			if (Collections2.contains(s, dir)) {
				localFontDirs.removeItem(i);
				continue;
			}
			s.add(dir);
			i++;
		}
		logFontDirs("after fix");
		MemoryIndicator ind = statusPanel.getDetailPanel();
		// Only the memory indicator, when one exists, gets the preferences.
		if (ind != null && preferences != null) ind.loadPreferences(preferences);
		if (preferences != null) {
			viewPanel.setPreferences(preferences);
		}
		if (!additionalLibs.getItems().isEmpty()) {
			// A malformed entry throws before Settings.addLibraries is reached, so none of the
			// libraries are added and the error is only logged.
			try {
				Collection<String> add = additionalLibs.getItems();
				URL u[] = new URL[add.size()];
				int j = 0;
				for (String add1 : add) {
					u[j++] = new URL(add1);
				}
				Settings.addLibraries(u);
			}
			catch (Throwable e) {
				Debug.error(e);
			}
		}
	}

	/**
	 * Writes settingsArray, the view panel and the memory indicator into the node, then flushes
	 * it. Flush failures are ignored.
	 */
	private void savePreferences() {
		if (preferences == null) return;
        // Stores the current font size offset so it can be restored on the next start.
        if (hiDpi) hiResDelta.setValue(FontSizer.getSizeOffset());
		for (StoredPreference p : settingsArray) {
			p.save(preferences);
		}
		viewPanel.savePreferences(preferences);
		MemoryIndicator ind = statusPanel.getDetailPanel();
		if (ind != null) ind.savePreferences(preferences);
		try {
			preferences.flush();
		}
		catch (BackingStoreException e) {
		}
	}

	/**
	 * Preferences are saved first. In an applet the JVM keeps running and only the save happens.
	 */
	void exitWithCode(int val) {
		savePreferences();
		if (!Settings.isApplet()) {
			System.exit(val);
		}
	}

	/**
	 * An applet opens the page through its context in a new window; otherwise the desktop browser
	 * is used. If neither works, or if an exception is logged, the user gets a message naming the
	 * URL.
	 */
	final void openUrl(String url) {
		try {
			URI uri = URI.create(url);

			Applet applet;

			if((applet = Settings.getApplet()) != null) {
				applet.getAppletContext().showDocument(uri.toURL(), "_blank");
				return;
			}

			if(Desktop.isDesktopSupported()) {
				Desktop.getDesktop().browse(uri);
				return;
			}

		}
		catch (Throwable t) {
			Debug.error(t);
		}
		showMessage(I18n.format("msgNoBrowser", url));
	}

	/**
	 * Create the splash image shown in the empty view of the main window.
	 * @return the view image to show
	 */
	private Image createSplashImage() {
		// Loads the bundled image and blocks until it has loaded or the wait is interrupted.
		Image tmp = getToolkit().createImage(getClass().getResource("/de/torrino/gimmicks/resources/caffview_256.jpg"));
		Dimension s;
		try {
			MediaTracker mt = new MediaTracker(this);
			mt.addImage(tmp, 0);
			mt.waitForID(0);
		}
		catch (InterruptedException e) {
			// continue with whatever was loaded
		}
		BufferedImage bi;
		// A width of 0 or less means the image did not load. In that case a 320x240 transparent
		// canvas is used.
		if ( (tmp.getWidth(this)) <= 0) {
			s = new Dimension(320, 240);
			bi = new BufferedImage(s.width, s.height, BufferedImage.TYPE_INT_ARGB);
			bi.getGraphics().setColor(Color.lightGray);
			bi.getGraphics().fillRoundRect(0, 0, s.width, s.height, 16, 16);
		}
		else {
			s = new Dimension(tmp.getWidth(this), tmp.getHeight(this));
			bi = new BufferedImage(s.width, s.height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = (Graphics2D) bi.getGraphics();

			// Builds a rounded rectangle with corner radius 16, made of 32-pixel-diameter arcs
			// joined by straight edges. The image is drawn only inside it, so its corners become
			// transparent.
			GeneralPath clipShape = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
			clipShape.moveTo(16F, 0F);
			clipShape.lineTo(s.width - 16, 0F);
			clipShape.append(new Arc2D.Float(s.width - 32, 0F, 32F, 32F, 90F, -90F, Arc2D.OPEN), true);
			clipShape.lineTo(s.width, s.height - 16);
			clipShape.append(new Arc2D.Float(s.width - 32, s.height - 32, 32F, 32F, 0F, -90F, Arc2D.OPEN), true);
			clipShape.lineTo(16F, s.height);
			clipShape.append(new Arc2D.Float(0F, s.height - 32, 32F, 32F, 270F, -90F, Arc2D.OPEN), true);
			clipShape.lineTo(0F, 16F);
			clipShape.append(new Arc2D.Float(0F, 0F, 32F, 32F, 180F, -90F, Arc2D.OPEN), true);
			clipShape.closePath();

			g.setClip(clipShape);
			g.drawImage(tmp, 0, 0, this);
			g.setClip(null);
		}

		Graphics2D g = (Graphics2D) bi.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

		// Text baselines are measured upward from the bottom edge. With TITLE set they are 10, 24,
		// 38, 52 and 67 pixels; without it the title line takes no space and they become 10, 10,
		// 24, 38 and 53.
		final int offset_7 = 10;
		final int offset_6 = offset_7 + (TITLE != null ? 14 : 0);
		final int offset_5 = offset_6 + 14;
		final int offset_4 = offset_5 + 14;
		final int offset_3 = offset_4 + 14 + 1;

		final Font titleFont = new Font("SansSerif", Font.BOLD, 18);
		final FontMetrics titleMetrics = g.getFontMetrics(titleFont);
		final Color bgColor = new Color(1, 1, 1, 0.6f);

		int l = titleMetrics.stringWidth("Sample Viewer");

		g.setFont(titleFont);
		g.setColor(bgColor);
		// A 60%-opaque white box starts 4 pixels to each side of the centred heading. It runs from
		// 2 pixels above the heading's ascent down to 2 pixels above the bottom edge, so every
		// text line sits on it.
		g.fillRoundRect((s.width - l) / 2 - 4, s.height - offset_3 - titleMetrics.getMaxAscent() - 2, 0 + l + 8, offset_3 + titleMetrics.getMaxAscent(), 4, 4);

		g.setColor(Color.blue.darker());
		g.drawString("Sample Viewer", (s.width - l) / 2, s.height - offset_3);

		final Font font = new Font("SansSerif", Font.PLAIN, 12);
		final FontMetrics fontMetrics = g.getFontMetrics(font);

		g.setFont(font);

		// Every line is centred by taking (width - string width) / 2.
		l = fontMetrics.stringWidth("3.09.08");
		g.drawString("3.09.08", (s.width - l) / 2, s.height - offset_4);

		l = fontMetrics.stringWidth("http://www.viewer.example/");
		g.drawString("http://www.viewer.example/", (s.width - l) / 2, s.height - 10);

		final Font font2 = new Font("SansSerif", Font.ITALIC, 12);
		final FontMetrics fontMetrics2 = g.getFontMetrics(font2);

		g.setFont(font2);

		final String buildDate = "(2018-05-03 18:31)";
		l = fontMetrics2.stringWidth(buildDate);
		g.drawString(buildDate, (s.width - l) / 2, s.height - offset_5);

		if (TITLE != null) {
			l = fontMetrics2.stringWidth(TITLE);
			g.drawString(TITLE, (s.width - l) / 2, s.height - offset_6);
		}
		return bi;
	}

	/**
	 * Load a file and remember its directory as load directory.
	 * @param s the file to load
	 */
	@Override
	public void onItemSelected(String s) {
		// Called when a recent file is picked. The parent directory is recorded only if the file
		// exists locally.
		loadFile(s, false);
		File f = new File(s);
		if (f.exists()) {
			loadDir.setFile(f.getParentFile());
		}
	}

	/**
	 * load file contents into the viewer
	 * @param s the file to load
	 */
	public void loadFile(String s, final boolean inOneTab) {
		// A null path is ignored.
		if (s == null) return;

		// Paths from a network start are neither added to the recent list nor used as the load
		// directory.
		if (!startedFromUrl) {              // only remember files when not started from a network location
			recentFiles.addRecent(s);

			File f = new File(s);
			if (f.exists()) {
				/*
				 *	Save load directory
				 */

				f = f.getParentFile();
				if (f != null) {
					loadDir.setFile(f);
				}
			}
		}

		statusPanel.reset();
		Debug.message("Loading file %0", s);
		statusPanel.setBarColor(loadColor);

		// The document opens in the tabbed pane using freshly built load options and the current
		// layer display settings.
		viewPanel.openDocument(s, createLoadOptions(), layerWithColorBubbles.getValue(), layerWithColorValues.getValue());
	}

    /**
     * Builds a new DefaultOptions object on every call from the current code page, font
     * directories, cache directory and default fonts, so a changed setting applies to the next
     * load or preview.
     */
    public LoadContext createLoadOptions() {
        return new DefaultOptions(de.torrino.ac.fonts.FontConfig.defaultLocator, DefaultOptions.executor,
                LoadContext.DEFAULT_DRAWING_LOAD_PRIORITY, LoadContext.DEFAULT_IMAGE_PREPARE_PRIORITY, LoadContext.DEFAULT_FONT_LOAD_PRIORITY,
                readMode, (CodePage) codePage.getSelected(), localFontDirs.getItems(),
                remoteFontDirs.getItems(), fontCacheDir.getFile(), defaultFont.getValue2(),
                defaultBigFont.getValue2(), null, ReferenceStrength.Weak,
                DefaultOptions.defaultUnits(), LoadFlag.recursiveOptions, FontResolver.DEFAULT, NestingMode.valueSet);
    }

    /**
	 *	Loads the given file.
	 * @param f file to load
	 * @see #loadFile(String, boolean)
	 */
	public void openFile(String f) {
		// Loads the file without forcing it into one tab.
		loadFile(f, false);
	}

	@Override
	public void handleError(Throwable t) {
		// Logs the error, repaints the frame, then passes a readable description to showMessage.
		Debug.error(t);
		repaint();
		showMessage(ErrorMessages.describe(t));
	}

	public void showMessage(String msg) {
		// While the counter is non-zero, no dialog is queued. Dialogs are shown later on the event
		// thread through invokeLater.
		if (taskTracker.getCurrentValue() == 0) {
			SwingUtilities.invokeLater(new ErrorMessageRunnable(this, msg));
		}
		// In batch runs any message ends the JVM with code 1, whether or not a dialog was queued.
		if (exitOnError) {
			System.err.println("Dying with error");
			System.err.println(msg);
			System.exit(1);
		}
	}

	@Override
	public void saveFile(String filename, String format) throws IOException {
		// The view image is taken before the overwrite prompt, so it needs an open tab even if the
		// user then declines.
		BufferedImage bi = getViewImage();
		File f = new File(filename);

		if (f.exists()) {
			if (JOptionPane.showConfirmDialog(this, I18n.format("msgAskFileOverwrite", filename), I18n.getString("diaOverwrite", (Locale) null), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
		}

		statusPanel.print("msgSaving", filename);
		statusPanel.setBarColor(saveColor);

		// Uses the first ImageIO writer registered for the format. If none exists, only the status
		// message is shown and nothing is written.
		Iterator it = ImageIO.getImageWritersByFormatName(format);
		if (it.hasNext()) {
			ImageWriter iw = (ImageWriter) it.next();
			iw.setOutput(new FileImageOutputStream(f));
			iw.addIIOWriteProgressListener(new WriteProgressListener(this));
			iw.getDefaultWriteParam();
			// Encoding runs on a new thread. SaveCallback handles completion and
			// WriteProgressListener receives the writer's progress.
			BackgroundTask bt = new ImageSaveTask(this, iw, bi);
			bt.addListener(new SaveCallback(this, iw, filename));
			new Thread(bt).start();
		}
	}

	/**
	 * The context menu is passed only so the Options menu can act on it. File entries are added
	 * only outside network starts, and debug entries only in debug mode.
	 */
	private void buildMenuBar(Component contextMenu) {
		final MainMenuBar mb = new MainMenuBar(I18n.getDefaultLocale());
		setJMenuBar(mb);
		mb.setFont(getFont());

		if (!startedFromUrl) {      //Don't offer load/save options on network position
			Menu tmpMenu = new Menu("mbFile");
			tmpMenu.add(openAction);
			tmpMenu.add(addAction);
			tmpMenu.add(closeAction);
			tmpMenu.add(recentFiles.createMenu(this, I18n.getDefaultLocale()));
			tmpMenu.addSeparator();
			// The Save submenu is left out when there are no save actions.
			if (!actionList.isEmpty()) {
				Menu tmpMenu2 = new Menu("miSave");
				for (Action a : actionList) {
					tmpMenu2.add(a);
				}
				tmpMenu.add(tmpMenu2);
			}
			tmpMenu.addSeparator();
			tmpMenu.add(printAction);
			tmpMenu.addSeparator();
			tmpMenu.add(exitAction);
			mb.add(tmpMenu);
		}

		JMenu m = new Menu("mbEdit");
		m.add(pasteAction);
		m.add(copyFilnameAction);
		m.add(copyViewAction);
		if (debugMode) m.add(screenshotAction);
		mb.add(m);

		mb.add(new OptionsMenu(this, contextMenu));

		if (debugMode) {
			m = new JMenu("Debug");
			m.add(new ShowDebugAction(this, "Show debug window"));
			m.addSeparator();
			m.add(new SaveViewAction(this, "Save view..."));
			m.add(new OpenViewAction(this, "Load view..."));
			m.addSeparator();
			m.add(new DumpEnglishResourcesAction(this, "Dump i18n resources to console [English]"));
			m.add(new DumpGermanResourcesAction(this, "Dump i18n resources to console [German]"));
			m.addSeparator();
			m.add(new NoOpAction(this, "Show TTF"));

			mb.add(m);
		}

		mb.add(new HelpMenu(this));
	}

	/*
	 *	Constructor & Co.
	 */

	/**
	 *
	 * @param file File to load at start, may be {@code null}
	 * @param server Network location if started remotely (files are then not added to the recent file list)
	 * @param prefs User settings
	 */
	public MainWindow(String file, URL server, Preferences prefs) {
		// Registering the AWT exception handler can fail under a security manager; the window
		// still builds, but event exceptions do not reach onException.
		try {
			Settings.setEventExceptionHandler((EventExceptionHandler) this);
		}
		catch (SecurityException e) {
			Debug.warn(e);
		}
		preferences = prefs;
		try {
			// Default preferences are read only when the node has no keys yet. A missing or
			// unreadable source is logged and construction goes on with the built-in defaults.
			if (prefs != null && prefs.keys().length == 0) {
				final String prefsSrc = Settings.getStringProperty("dxf.default.prefs", (String) null);
				if (prefsSrc != null) {
					try {
						readPreferences(prefsSrc);
					}
					catch (IOException e) {
						Debug.error(e);
					}
					catch (InvalidPreferencesFormatException e) {
						Debug.error(e);
					}
				}
			}
		}
		catch (BackingStoreException e) {
			Debug.error(e);
		}

		// Settings must be loaded before UI construction, because values such as
		// filePreviewMaxSize are read below.
		applyPreferences();

		setTitle("Sample Viewer");
		createIcons();
		aboutImage = createSplashImage();

		SaveImageAction tmpActions[] = SaveImageAction.createActions(this, I18n.getDefaultLocale());
		// Capacity covers the image actions, PDF, PostScript and the single plug-in class name.
		actionList = new ArrayList<Action>(tmpActions.length + 3);
		actionList.addAll(Collections2.asList(tmpActions));
		actionList.add(new SavePdfAction(this, I18n.getDefaultLocale()));
		actionList.add(new SavePostscriptAction(this, I18n.getDefaultLocale()));
		loadPluginActions();

		// Every save action starts disabled.
		for (Action a : actionList) {
			a.setEnabled(false);
		}


		/*
		 *	Create UI
		 */

		final Container c = getContentPane();

		// This final field is assigned here, before buildMenuBar and loadFile read it further
		// down.
		startedFromUrl = (server != null);
		c.setLayout(new BorderLayout());
		// Applets get a status panel without the low-memory callout.
		if (Settings.isApplet()) {
			statusPanel = new ProgressStatusPanel(I18n.format("appVersion", "3.09.08"), "support@viewer.example");
		}
		else {
			final JEditorPane missingMemoryCallout = new JEditorPane("text/html", I18n.format("warnLowMemory", I18n.getString("helpMemUrl"), I18n.getString("mbHelp-NAME[ACTION]")));
			missingMemoryCallout.setEditable(false);
			missingMemoryCallout.addHyperlinkListener(new HyperlinkCursorHandler(this, missingMemoryCallout));
			statusPanel = new ProgressStatusPanel(I18n.format("appVersion", "3.09.08"), "support@viewer.example", missingMemoryCallout);
		}
		c.add(statusPanel, BorderLayout.SOUTH);
		final PositionLabel posLabel = new PositionLabel();
		statusPanel.addControl(posLabel, false);

		// Each null entry becomes a toolbar separator.
		final Action buttons[] = new Action[]{openAction, null, printAction, null, closeAction};

		addAction.setEnabled(false);
		printAction.setEnabled(false);
		closeAction.setEnabled(false);
		copyFilnameAction.setEnabled(false);
		copyViewAction.setEnabled(false);
		final JToolBar tb = new ActionToolBar(this, SwingConstants.VERTICAL);
		tb.setFloatable(false);
		tb.setRollover(true);
		tb.addSeparator(new Dimension(0, 25));
		for (Action a : buttons) {
			if (a == null) tb.addSeparator();
			else tb.add(a);
		}
		c.add(tb, BorderLayout.WEST);

		// Switches the centre between the empty thumbnail view and the tabbed drawing view.
		// EmptyView is shown first, and TabStateUpdater gets the layout and panel so it can react
		// to tabs being added or removed.
		final CardLayout cl = new CardLayout();
		final JPanel mainPanel = new JPanel(cl);
		c.add(mainPanel, BorderLayout.CENTER);

		// Load errors reach handleError, which shows them (or, in a test run, exits with code 1).
		viewPanel = new de.torrino.ac.view.swing.combined.CombiTabbedPane(viewProvider, this, null, null);
		mainPanel.add(viewPanel, "ModelView");
		viewPanel.setActiveListener(posLabel);
		viewPanel.setDataSource(new PromptDialogHandler(this, preferences));
		// The thumbnail grid receives the preview size limit in bytes and the recent-file list.
		mainPanel.add(new ThumbnailGrid(this, aboutImage, filePreviewMaxSize.getValue() * 1024L, recentFiles), "EmptyView");
		cl.show(mainPanel, "EmptyView");
		viewPanel.addContainerListener(new TabStateUpdater(this, cl, mainPanel));

		// Files or URLs dropped on the centre panel are passed to MultiFileOpener.
		new FileOrUrlDrop(mainPanel, new MultiFileOpener(this));
		JPopupMenu contextMenu = new JPopupMenu();
		// The context menu object exists before this call, but its entries are added only
		// afterwards.
		buildMenuBar(contextMenu);
		addWindowListener(new WindowCloseAdapter(this));

		contextMenu.add(closeAction);
		contextMenu.add(closeAllButActiveAction);
		contextMenu.add(closeAllAction);
		contextMenu.addSeparator();
		contextMenu.add(openAction);
		contextMenu.addSeparator();

        if (!actionList.isEmpty()) {
			Menu tmpMenu2 = new Menu("miSave");
			for (Action a : actionList) {
				tmpMenu2.add(a);
			}
			contextMenu.add(tmpMenu2);
		}
		contextMenu.add(printAction);
		contextMenu.addSeparator();
		contextMenu.add(pasteAction);
		contextMenu.add(copyFilnameAction);
		contextMenu.add(copyViewAction);
		if (debugMode) {
			contextMenu.add(screenshotAction);
		}
		contextMenu.addSeparator();
		contextMenu.add(new OptionsMenu(this, contextMenu));

		viewPanel.addMouseTool(new PopupMenuProvider(this, contextMenu));


		/*
		 *	Opening files
		 */

		if (file != null) loadFile(file, false);
		// Reacts to look-and-feel changes made in the settings.
		appSettings.addPropertyChangeListener(new LookAndFeelListener(this));
		// Restores the saved frame bounds.
		this.setupBounds(mainFrameBounds, null);

		// Runs after the view panel and status panel exist, because it passes preferences to them.
		fixFontDirs();

		if (hiDpi) {
			SwingUtilities.invokeLater(new PopupMenuRunnable(this, contextMenu));
		}

	}

	/**
	 * Batch test mode: with exitOnError set, the first message ends the run with code 1, as does
	 * any exception thrown here.
	 */
	void runStartup(String file) {
		try {
			exitOnError = true;
            viewPanel.addTabListener(new TestLauncher(this));
			openFile(file);
		}
		catch (Throwable e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Benchmark mode: fixes the US locale, turns picking on, sets a 1600x1200 window, sets the
	 * debug mask and filters timing messages before loading.
	 */
	void runDebug(String file) {
		try {
			exitOnError = true;
			I18n.setDefaultLocale(Locale.US);
			pickingEnabled.setValue(true);
			setSize(1600, 1200);
			Debug.setMask(32L);
			Debug.addMessageHandler(new TimingLogFilter(this));
            viewPanel.addTabListener(new BenchmarkLauncher(this));
			openFile(file);
		}
		catch (Throwable e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Opens every selected file. The chosen filter is remembered whenever the user approves, even
	 * if no files come back.
	 */
	void openFileDialog() {
		final PersistentFileChooser fc = new PersistentFileChooser(loadDir);
		fc.setDialogTitle(I18n.getString("diaOpenFile"));
		setupFileChooser(fc);

		fc.setMultiSelectionEnabled(true);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			if (fc.getCurrentDirectory() != null) {
				final File files[] = fc.getSelectedFiles();
				if (files != null) {
					for (File f : files) {
						loadFile(f.getPath(), false);
					}
				}
			}
			rememberFileFilter(fc);
		}
	}

	/**
	 * Saves preferences and hides the window. It reads the tab titles first and then closes tabs
	 * until no drawing view is left, returning the titles that were open.
	 */
	public String[] closeAndGetFiles() {
		savePreferences();
		setVisible(false);
		String filesToOpen[] = viewPanel.tabTitles();
		while (viewPanel.getSpatialDisplay() != null) viewPanel.closeSelectedTab();
		return filesToOpen;
	}

	/**
	 * Matches filters by identity. If the current filter is not found, the stored index stays
	 * unchanged.
	 */
	static void rememberFileFilter(JFileChooser fc) {
		final FileFilter[] filter = fc.getChoosableFileFilters();
		final FileFilter current = fc.getFileFilter();
		for (int i = 0; i < filter.length; i++) {
			if (filter[i] == current) {
				fileFilterIndex.setValue(i);
				break;
			}
		}

	}

	/**
	 * The stored index counts positions in getChoosableFileFilters(), the same array
	 * rememberFileFilter searches, so a remembered index picks the same filter again. Any index
	 * outside that array falls back to the packed-files filter.
	 */
	void setupFileChooser(JFileChooser fc) {
		SingleExtensionFileFilter dxfFilter = new SingleExtensionFileFilter(".dxf", I18n.getString("nmDxfFiles"));
		fc.addChoosableFileFilter(dxfFilter);
		fc.addChoosableFileFilter(new ExtensionFileFilter(".dwg|.dxf|.shx", I18n.getString("nmDxfShxFiles")));
		fc.addChoosableFileFilter(new ExtensionFileFilter(".dwg|.dxf|.dxf.gz|.dxf.bz2|.zip", I18n.getString("nmPackedDxfFiles")));
		final ExtensionFileFilter packedFilter = new ExtensionFileFilter(".dwg|.dxf|.shx|.dxf.gz|.shx.gz|.dxf.bz2|.shx.bz2|.zip", I18n.getString("nmPackedDxfShxFiles"));
		fc.addChoosableFileFilter(packedFilter);
		fc.addChoosableFileFilter(new SingleExtensionFileFilter(".dwg", I18n.getString("nmDwgFiles")));
		try {
			fc.setFileFilter(fc.getChoosableFileFilters()[fileFilterIndex.getValue()]);
		}
		catch (ArrayIndexOutOfBoundsException up) {
			fc.setFileFilter(packedFilter);
		}
		if (filePreview.getValue()) {
			// The file preview uses fresh load options and the kilobyte limit converted to bytes.
			FilePreview.install(createLoadOptions(), DefaultLoader.loader, fc, filePreviewMaxSize.getValue() * 1024L, null);
		}
	}

	/**
	 * Exports start in the saved save directory, which ExportContext callers can update through
	 * getLastDirectory.
	 */
	@Override
	public File getStartDirectory() {
		return saveDir.getFile();
	}

	@Override
	public FilePreference getLastDirectory() {
		return saveDir;
	}

	@Override
	public Frame getFrame() {
		return this;
	}

	/**
	 * Returns icon 0 of the active renderer, cast to BufferedImage; there must be an open drawing
	 * tab.
	 */
	public BufferedImage getViewImage() {
		return (BufferedImage) viewPanel.getSpatialDisplay().getRenderer().getIcon(0);
	}

	@Override
	public HitTester getHitTester() {
		return (RenderableView) viewPanel.getSpatialDisplay().getRenderer();
	}

	@Override
	public Preferences getPreferences() {
		return preferences;
	}

	@Override
	public double getViewAspectRatio() {
		// Returns width divided by height of the drawing canvas, so 800x600 gives 1.333. When the
		// canvas is missing or has a zero dimension, it returns 1.0.
		Component component = viewPanel.getSpatialDisplay().getCanvas().getCanvas();
		if (component != null) {
			Dimension size = component.getSize();
			if (size != null && size.width > 0 && size.height > 0) {
				return (double) size.width / size.height;
			}
		}
		return 1.0;
	}

	@Override
	public ProgressListener getProgressListener() {
		return statusPanel;
	}

	/**
	 * Sends exceptions from AWT event dispatch through the same path as load errors.
	 */
	@Override
	public void onException(AWTEvent event, Throwable t) {
		handleError(t);
	}

	/**
	 * Copies the selected tab's title to the system clipboard. It returns false when no tab is
	 * selected or the clipboard fails; a failure also goes to handleError.
	 */
	public boolean copyText() {
		String currentTitle = viewPanel.getSelectedTitle();
		if (currentTitle != null) {
			try {
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(currentTitle), null);
				Debug.message("Text copied: %0", currentTitle);
				return true;
			}
			catch (Throwable t) {
				handleError(t);
			}
		}
		else {
			Debug.warn("Copy to clipboard failed: No current file!");
		}
		return false;
	}

	/**
	 * Copies the current view image as a transferable image. It returns false when there is no
	 * image or the copy fails.
	 */
	public boolean copyView() {
		BufferedImage bi = getViewImage();
		if (bi != null) {
			try {
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageTransferable(bi), null);
				Debug.message("View copied.");
				return true;
			}
			catch (Throwable t) {
				handleError(t);
			}
		}
		return false;
	}

	public boolean copyScreenshot() {
		// Captures the whole frame instead of just the drawing view.
		final BufferedImage bi = Settings.createScreenshot((Component) this);
		if (bi != null) {
			try {
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageTransferable(bi), null);
				Debug.message("Screenshot copied.");
				return true;
			}
			catch (Throwable t) {
				handleError(t);
			}
		}
		return false;
	}

	/**
	 * Does nothing when no view is open or the view has no model. Otherwise it opens a modal print
	 * preview whose title includes the current date.
	 */
	public void printView() {
		de.torrino.ac.view.swing.spatial.SpatialView v = viewPanel.getSpatialDisplay();
		if (v != null) {
			SpatialNode model = v.getRenderer().getModel();
			if (model != null) {
				ModelViewTransform mv = new ModelViewTransform(this, model);
				PrintPreview ppv = new PrintPreview(preferences, this, v, mv, statusPanel, "Sample Viewer Output " + new Date());
				// The helper is attached to the preview as soon as it is constructed; no reference
				// to it is kept.
				new ZeroMarginHelper(ppv);
				ppv.setModal(true);
				ppv.setVisible(true);
			}
		}
	}

	public void exportPreferences() {
		final PersistentFileChooser fc = new PersistentFileChooser(prefsSaveDir);
		final SingleExtensionFileFilter xmlFilter = new SingleExtensionFileFilter("xml");
		fc.addChoosableFileFilter(xmlFilter);
		fc.setFileFilter(xmlFilter);
		fc.setAcceptAllFileFilterUsed(true);

		if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			try {
				// the settings of this session go to the node first, so the file holds them
				savePreferences();
				// The filter adds the xml extension to the chosen path when it lacks one.
				writePreferences(xmlFilter.getPathWithExtension(fc.getSelectedFile()));
			}
			catch (IOException e) {
				handleError(e);
			}
			catch (BackingStoreException e) {
				handleError(e);
			}
		}
	}

	/**
	 * exportSubtree writes this node and all its children as a Preferences XML document. With no
	 * node, nothing is written.
	 */
	public void writePreferences(String fn) throws IOException, BackingStoreException {
		if (preferences == null) return;
		try (FileOutputStream fos = new FileOutputStream(fn)) {
			preferences.exportSubtree(fos);
		}
	}

	/**
	 * IO failures go to handleError, while a malformed file is only printed to the error stream.
	 */
	public void importPreferences() {
		final PersistentFileChooser fc = new PersistentFileChooser(prefsSaveDir);
		final SingleExtensionFileFilter xmlFilter = new SingleExtensionFileFilter("xml");
		fc.addChoosableFileFilter(xmlFilter);
		fc.setFileFilter(xmlFilter);
		fc.setAcceptAllFileFilterUsed(true);

		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			try {
				readPreferences(fc.getSelectedFile().getCanonicalPath());
			}
			catch (IOException e) {
				handleError(e);
			}
			catch (InvalidPreferencesFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Preferences.importPreferences merges the XML into the preference tree, and applyPreferences
	 * then reloads every entry in settingsArray from this window's node.
	 */
	public void readPreferences(String fn) throws IOException, InvalidPreferencesFormatException {
		try (FileInputStream fis = new FileInputStream(fn)) {
			Preferences.importPreferences(fis);
			applyPreferences();
		}
	}

}
