/*
 * Shows one loaded drawing as a two-card panel: a "messages" card listing load progress and a
 * "models" card holding the spatial view in the center, with folding tab groups on the east and
 * south edges. loadDrawing switches to the messages card and posts a LoadTask on the context's
 * executor, keeping a CancelLoadTask that removeNotify runs; showModelMessages later switches to
 * the models card and adds a messages tab. When the view factory enables picking, the constructor
 * also builds the structure tree, pick results and entity type tabs, and addSpatialView routes
 * each view's hits back into itemsPicked. Tab state, pick panel state and the shared pick settings
 * persist through loadSettings and saveSettings.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.autocad.DefaultLoader;
import de.torrino.autocad.Document;
import de.torrino.autocad.DocumentLoader;
import de.torrino.autocad.LoadContext;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.DocumentSource;
import de.torrino.ac.model.standard.spatial.TransformNode;
import de.torrino.ac.model.standard.spatial.SpatialConstants;
import de.torrino.ac.view.standard.spatial.SpatialView2;
import de.torrino.ac.view.standard.spatial.SpatialViewState;
import de.torrino.ac.view.swing.ActionToolBar;
import de.torrino.ac.view.swing.CategoryTabs;
import de.torrino.ac.view.swing.DocumentTreePanel;
import de.torrino.ac.view.swing.LayerListPanel;
import de.torrino.ac.view.swing.LogPane;
import de.torrino.ac.view.swing.ElementPicker;
import de.torrino.ac.view.swing.FileLoaderListPanel;
import de.torrino.ac.view.swing.MouseDispatcher;
import de.torrino.ac.view.swing.PickListener;
import de.torrino.ac.view.swing.PickResultsPanel;
import de.torrino.ac.view.swing.DrawableTreePanel;
import de.torrino.ac.view.swing.SelectionPanel;
import de.torrino.ac.view.swing.spatial.ModelView;
import de.torrino.ac.view.swing.spatial.SpatialPanel;
import de.torrino.ac.view.swing.spatial.SpatialView;
import de.torrino.gimmicks.swing.I18nAction;
import de.torrino.gimmicks.swing.CollapsibleTabbedPane;
import de.torrino.gimmicks.swing.Side;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;
import de.torrino.util.settings.swing.ColorSetting;
import de.torrino.util.settings.swing.DoubleSetting;
import de.torrino.util.settings.swing.TabbedSettings;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import unnamed.TaskScheduler;
import unnamed.ClearEvent;
import unnamed.ClearListener;
import unnamed.DocumentNode;
import unnamed.ErrorCallback;
import unnamed.LayerManager;
import unnamed.LayerGrouping;
import unnamed.LoadListener;
import unnamed.CompositeVisitor;
import unnamed.ModelSink;
import unnamed.NodeBuffer;
import unnamed.PickNotifier;
import unnamed.Point2;
import unnamed.Settings;
import unnamed.TreeNode2;
import unnamed.ViewFactory;

/** Panel displaying a loaded drawing together with its side and bottom tab folders.
 */
public class DrawingDisplayPanel extends JPanel implements ModelSink, PickNotifier, ClearListener {
	static {
		// Registers the bundle base name before any instance exists, so the constructor's
		// I18n.getString calls and tab names can resolve; the _de, _pt_BR and _en classes of this
		// package are its locale variants.
		I18n.addBundle("de.torrino.ac.view.swing.combined.SwingCombiResourceBundle");
	}

	private static final boolean DEBUG = Settings.getBoolean("debug", false);

	/** The color used to hightlight selected elements */
	private static final Color SELECTION_HIGHLIGHT = new Color(255,0,255,128);

	/** A thick line */
	static final Stroke THICK_STROKE = new BasicStroke(3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
	/** A thin line */
	private static final Stroke THIN_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);

	/** Setting for the color used to hightlight selected elements */
	static final ColorSetting selectionColorSetting = new ColorSetting("SELECTION_COLOR", "ppSelectionColor", SELECTION_HIGHLIGHT, true);
	/**
	 * Its key ppPickRadius names the bundle entries for it; addSpatialView hands its current value
	 * to each view controller as the view is added.
	 */
	private static final DoubleSetting pickRadiusSetting = new DoubleSetting("PICK_RADIUS", "ppPickRadius", 2.0, 0.5, 25.0, 0.5, true);
	/**
	 * Static, so every panel shares one selection color and pick radius; the picking tab shows its
	 * component, and loadSettings and saveSettings persist it.
	 */
	private static final TabbedSettings userSettings = new TabbedSettings("USER_SETTINGS", false,
			selectionColorSetting,
			pickRadiusSetting
	);

	/** Use statistics panel to show layer information */
	static final boolean SHOW_LAYER_STATS = Settings.getBoolean("stats.layer", false);
	/** Use statistics panel to show line length information */
	static final boolean SHOW_LINE_LENGTH_STATS = Settings.getBoolean("stats.linelen", false);

	/** Default zoom. */
	public static final double DEFAULT_ZOOM = SpatialConstants.DEFAULT_ZOOM;

	/** Background color of the model display */
	private static final Color MODEL_BG_COLOR = new Color(224, 255, 224);
	/** Foreground color of the model display */
	private static final Color MODEL_FG_COLOR = new Color(96, 128, 96);
	/** Background color of the paper display */
	private static final Color PAPER_BG_COLOR = new Color(255, 224, 224);
	/** Foreground color of the paper display */
	private static final Color PAPER_FG_COLOR = new Color(128, 96, 96);

	/** The default style */
	private static final DocumentLoader defaultStyle = DefaultLoader.loader;

	/** The title */
	String title;
	/** The load report of the model */
	ModelInfo statisticsModel;
	/** The holder of the loaded drawing element */
	DbObject<?> drawingHolder;

	/** The display element */
	SpatialView spatialDisplay;
	/** The spatial view */
	SpatialView2 spatialView;
	/** The drawing style */
	DocumentLoader style = defaultStyle;

	/** Selects the first bottom tab when a view gets activated */
	final PropertyChangeListener activationListener = new BottomTabResetListener(this);

	/** Listener for changes in the scale of a view */
	private final PropertyChangeListener scaleListener = new ScaleChangeListener(this);
	/** Listener that repaints the display */
	private final PropertyChangeListener repaintListener = new RepaintOnChangeListener(this);

	/** Pick results */
	final PickResultsPanel pickPanel;
	final I18nAction showInTreeAction;

	/**
	 * Index of the picking tab in bottomTabs, or Integer.MIN_VALUE without picking, a value no
	 * selected index can equal, so getActivePickSelection then returns null.
	 */
	private final int pickTabIndex;
	private final MouseDispatcher pickModel = new MouseDispatcher();

	TransformNode[] entities = null;
	int pickedIndex = -1;

	private final ErrorCallback model;


	/** This repaints the display.
	 */
	final void repaintDisplay() {
		// Reaches the canvas through spatialDisplay, which must be set before this runs;
		// RepaintOnChangeListener calls it for every property change it receives.
		spatialDisplay.getCanvas().getCanvas().repaint();
	}

	public void setSelectedObject(Object selected) {
		if (pickPanel != null) {
			pickPanel.setSelectedObject(selected);
		}
	}

	/**
	 * Despite its name this registers the listener on the pick results panel and sets no results;
	 * it does nothing without picking.
	 */
	public void setPickResults(PickListener pickListener) {
		if (pickPanel != null) {
			pickPanel.addListener(pickListener);
		}
	}

	private final List<TabListener> pickedItems = new LinkedList<TabListener>();
	final CollapsibleTabbedPane bottomTabs;
	final CollapsibleTabbedPane drawingTabs;
	final ViewFactory context;
	final FileLoaderListPanel messagePanel;
	final DrawableTreePanel treePanel;
	final DocumentTreePanel dxfTreePanel;
	/**
	 * Index of the structure tree tab in drawingTabs, or -1 without picking; entityTypeTabIndex
	 * uses Integer.MIN_VALUE instead.
	 */
	final int dxfTreeTabIndex;
	final ItemSelectionHandler dxfTreeHandler;
	final SelectionPanel entityTypePanel;
	final int entityTypeTabIndex;
	final SelectionPainter entityTypeListener;
	final LayerListPanel layerPanel;
	final CategoryTabs viewsPanel;
	final SpatialPanel projectionPanel;
	/**
	 * Built during field initialization, before the constructor body, so it exists even without
	 * picking but is put on a toolbar only when picking is enabled.
	 */
	final Action zoomToSelectionAction = new NextAction(this, "tbZoomToSelection");
	final JLabel pickCountLabel;

	LayerManager layerModel;

	DocumentSource database;
	/**
	 * Null until addListener is called; addListener and removeListener fold listeners into this
	 * one value through CompositeVisitor, and visit forwards to it.
	 */
	private ModelSink listener = null;

	/**
	 * Holds the east and south tab groups and, at CENTER, the view added by addSpatialView; it
	 * becomes the models card.
	 */
	private final JPanel drawingPanel = new JPanel(new BorderLayout());
	private final CardLayout cards;
	/**
	 * Set by loadDrawing and run at most once, in removeNotify, which then clears it.
	 */
	private Runnable cancelTask;

	private final TaskScheduler backgroundTasks;
	List<Action> leftActions;
	List<Action> rightActions;

	/** Constructor.
	 */
	public DrawingDisplayPanel(TaskScheduler backgroundTasks, ErrorCallback errorCallback, ViewFactory owner, Collection<Action> leftActions, Collection<Action> rightActions, boolean useDrawingStats, boolean usePaperStats) {
		this.backgroundTasks = backgroundTasks;
		this.model = errorCallback;
		this.context = owner;

		// CardLayout shows the first component added, so the messages card stays visible until
		// showModelMessages switches to models.
		this.cards = new CardLayout();
		setLayout(cards);

		messagePanel = new FileLoaderListPanel();
		messagePanel.setBorder(BorderFactory.createEmptyBorder(32, 32, 32, 32));
		add(new JScrollPane(messagePanel), "messages");

		//
		// Tab-Panels on the right side
		//

		LayerManager layerModel = new LayerManager(null, LayerGrouping.fallbackGrouping);
		drawingTabs = new CollapsibleTabbedPane("DrawingDisplay.right", Side.East, 1);
		// The tab group's position label serves as its BorderLayout constraint.
		drawingPanel.add(drawingTabs, drawingTabs.getPosition().getLabel());

		layerPanel = new LayerListPanel(layerModel, false, useDrawingStats, usePaperStats);
		drawingTabs.addPane("tabLayer",  layerPanel);

		viewsPanel = new CategoryTabs(backgroundTasks, this, owner, null);
		drawingTabs.addPane("tabViews", viewsPanel);

		projectionPanel = new SpatialPanel();
		drawingTabs.addPane("tabProjection" , projectionPanel);

		// The drawable tree tab exists only when the debug.tree setting is true; otherwise
		// treePanel stays null.
		if (Settings.getBoolean("debug.tree", false)) {
			treePanel = new DrawableTreePanel(new ElementPicker(new NodeBuffer<>(true, true, true)));
			drawingTabs.addPane("tabTree",  treePanel);
		} else {
			treePanel = null;
		}


		//
		// Tab-Panels at the bottom
		//

		bottomTabs = new CollapsibleTabbedPane("DrawingDisplay.bottom", Side.South);
		drawingPanel.add(bottomTabs, bottomTabs.getPosition().getLabel());

		// Every picking field is final, so this branch and the else branch must each assign all of
		// them; each tab index is read from getTabCount just before its addPane.
		if (owner.isPickingEnabled()) {
			final JPanel dxfPanel = new JPanel(new BorderLayout());
			dxfTreePanel = new DocumentTreePanel(true);
			// The index is taken before addPane, so it is the index the new tab receives.
			dxfTreeTabIndex = drawingTabs.getTabCount();
			dxfPanel.add(dxfTreePanel, BorderLayout.CENTER);
			drawingTabs.addPane("tabDxfTree", dxfPanel);

			dxfTreeHandler = new ItemSelectionHandler(this);
			dxfTreePanel.addListener(dxfTreeHandler);

			pickCountLabel = new JLabel("?/?");
			{
				// Toolbar above the tree: back and forward from the tree panel, a 16 by 16 gap,
				// the zoom action and the pick count label.
				ActionToolBar toolBar = new ActionToolBar();
				toolBar.add(dxfTreePanel.getBackwardAction());
				toolBar.add(dxfTreePanel.getForwardAction());
				toolBar.addSeparator(new Dimension(16,16));
				toolBar.add(zoomToSelectionAction);
				toolBar.add(pickCountLabel);

				dxfPanel.add(toolBar, BorderLayout.NORTH);
			}

			pickPanel = new PickResultsPanel(null);
			showInTreeAction = new ApplySelectionAction(this, "showInTreeAction");
			showInTreeAction.setEnabled(false);
			pickPanel.getToolbar().add(showInTreeAction);
			pickPanel.addListener(new SelectionListener(this));

			JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);
			tabs.addTab(I18n.getString("tabPickResults"), null, pickPanel, I18n.getString("tabPickResultsTooltip"));
			tabs.addTab(I18n.getString("tabPickSettings"), null, userSettings.createItem(I18n.getLocale()).getComponent(), I18n.getString("tabPickSettingsTooltip"));
			// itemsPicked and BottomTabResetListener select index 0, so they bring this tab
			// forward only while it is the first pane in bottomTabs.
			pickTabIndex = bottomTabs.getTabCount();
			bottomTabs.addPane("tabPicking", tabs);

			entityTypePanel = new SelectionPanel();
			entityTypeTabIndex = drawingTabs.getTabCount();
			drawingTabs.addPane("tabEntityType", entityTypePanel);
			entityTypeListener = new SelectionPainter(this);
			entityTypePanel.addListener(entityTypeListener);
		} else {
			dxfTreePanel = null;
			dxfTreeTabIndex = -1;
			dxfTreeHandler = null;
			pickCountLabel = null;
			showInTreeAction = null;
			pickPanel = null;
			pickTabIndex = Integer.MIN_VALUE;
			entityTypePanel = null;
			entityTypeListener = null;
			entityTypeTabIndex = Integer.MIN_VALUE;
		}

		add(drawingPanel, "models");

		// Each list is copied into a new ArrayList, so later changes to the caller's collection
		// don't reach this panel; a null argument leaves the field null.
		if (leftActions != null) {
			this.leftActions = new ArrayList<Action>(leftActions);
		}
		if (rightActions != null) {
			this.rightActions = new ArrayList<Action>(rightActions);
		}
	}

	/**
	 * Reports a property change to the listeners of this panel; also for the load callback.
	 */
	@Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// Re-declaring the protected method in this class makes it callable on a panel instance
		// from other classes of this package.
		super.firePropertyChange(propertyName, oldValue, newValue);
	}

	public void setDatabase(DocumentSource database) {
		this.database = database;
	}

	/** Clears the list of pick results.
	 */
	public void clearPickResults() {
		// Does nothing when DXF is unsupported, because pickPanel is then null.
		if (pickPanel != null) {
			pickPanel.setResults((DocumentNode[]) null);
		}
	}

	/**
	 * Shows the messages card, then posts a LoadTask at the context's drawing priority with this
	 * panel as owner; the task id returned by post feeds CancelLoadTask. Each call replaces
	 * cancelTask, so only the latest load is cancelled in removeNotify.
	 */
	public void loadDrawing(final String localPath, LoadContext context, ErrorCallback errorCallback, LoadListener loadListener) {
		LoadCallback callback = new LoadCallback(this, loadListener, errorCallback);

		showMessagesCard();
		final long taskId = context.getExecutor().post(context.getDrawingLoadPriority(), this,
				new LoadTask(this, localPath, context, callback));

		cancelTask = new CancelLoadTask(this, context, taskId);
	}

	@Override
	public void removeNotify() {
		// Cancelling first stops a load still running; clearing the field keeps a later
		// removeNotify, after the panel is added again, from cancelling twice.
		if (cancelTask != null) {
			cancelTask.run();
			cancelTask = null;
		}

		// Close the document.
		if (statisticsModel != null) {
			// Both statisticsModel and its document may be null, so each is checked before the
			// document's background tasks are removed.
			final Document document = statisticsModel.getDocument();
			if (document != null) {
				document.removeBackgroundTasks();
			}
		}

		// Only logs; a count of zero prints nothing, and %0 is filled with the count.
		int taskCount = backgroundTasks.countFor(this);
		if (taskCount > 0) {
			Debug.message("Removed %0 background tasks for drawing display.", taskCount);
		}

		super.removeNotify();
	}

	/** Adds a spatial view to the drawing panel.
	 * @param spatialPanel a spatial view
	 */
	public void addSpatialView(SpatialView spatialPanel) {
		// This call comes before the DXF check, so dxfTreeHandler is only used when it is non-null.
		if (dxfTreeHandler != null) {
			dxfTreeHandler.setView(spatialPanel);
		}

		// pickPanel exists here only if isPickingEnabled answers as it did in the constructor.
		if (context.isPickingEnabled()) {
			final SpatialViewState spatialComponent = spatialPanel.getController();

			// Registers this panel so the view's hits arrive in itemsPicked.
			spatialComponent.addPickListener((PickNotifier) this);
			// Only ModelView controllers get the ACTIVATION listener, which brings bottom tab 0
			// forward when the new value is true.
			if (spatialComponent instanceof ModelView) {
				((ModelView) spatialComponent).getChangeSupport().addPropertyChangeListener("ACTIVATION", activationListener);
			}
			spatialComponent.setPickRadius(pickRadiusSetting.getValue());

			spatialPanel.getWindow().setPanelVisible(new HighlightPainter(this, spatialPanel), false);

			// Each added view adds one more DeselectListener to the shared pick results panel.
			pickPanel.addListener(new DeselectListener(this, spatialComponent));
		}

		// BorderLayout lays out only the latest component added at CENTER, so a later view takes
		// the place of an earlier one.
		drawingPanel.add(spatialPanel.getViewComponent(), BorderLayout.CENTER);
	}

	public static String getFileName(final String path) {
		// Cuts after the last backslash, slash or colon: for C:\dwg\plan.dxf the largest index is
		// the backslash at 6, giving plan.dxf; a path with none of them is returned whole.
		final int fix = Math.max(Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/')), path.lastIndexOf(':'));
		return (fix >= 0) ? path.substring(fix + 1) : path;
	}

	public SpatialView getSpatialDisplay() {
		return spatialDisplay;
	}

	public void addListener(ModelSink listener) {
		this.listener = CompositeVisitor.combine(this.listener, listener);
	}

	public void removeListener(ModelSink listener) {
		this.listener = CompositeVisitor.remove(this.listener, listener);
	}

	/** Shows the message panel in the card layout.
	 */
	private void showMessagesCard() {
		cards.show(this, "messages");
	}

	/** Shows the models card and the load messages.
	 */
	void showModelMessages(ModelInfo report) {
		cards.show(this, "models");
		remove(messagePanel);

		// Show messages in tab panel
		final LogPane log = new LogPane(report.getName(), report.getReferences());
		for (ModelInfo section : report.getChildren()) {
			log.addSection(section.getName(), section.getReferences());
		}
		this.bottomTabs.addPane("tabMessages", new JScrollPane(log));
		this.bottomTabs.setSelectedIndex(-1);
	}

	/**
	 * Needs statisticsModel set first. Glue on both sides centers the scrolled info panel, glue
	 * below keeps it at the top, and each scroll step moves 16 units.
	 */
	final void showStatistics() {
		final Box horizontal = Box.createHorizontalBox();
		final Box vertical = Box.createVerticalBox();

		JScrollPane scrollPane = new JScrollPane(new CombinedInfoPanel(statisticsModel));
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);

		vertical.add(scrollPane);
		vertical.add(Box.createVerticalGlue());

		horizontal.add(Box.createHorizontalGlue());
		horizontal.add(vertical);
		horizontal.add(Box.createHorizontalGlue());

		this.bottomTabs.addPane("tabStatistics", horizontal);
	}

	public void setStyle(DocumentLoader style) {
		if (style == null) {
			// A null style falls back to the default loader.
			style = defaultStyle;
		}
		this.style = style;
	}

	public String getTitle() {
		if (statisticsModel != null) {
          return statisticsModel.getName();
		} else if (title != null) {
			return title;
		}
		return "???";
	}

	/** Forwards a model event to the registered listener.
	 * @param event model event
	 */
	@Override
	public void visit(Point2 event) {
		// Reading the field once into a local means a removeListener between the null check and
		// the call cannot turn it null.
		final ModelSink listener = this.listener;
		if (listener != null) {
			listener.visit(event);
		}
	}

	/** Returns the pick selection while the picking tab is selected.
	 * @return current pick selection, or {@code null}
	 */
	final TreeNode2 getActivePickSelection() {
		// Without picking, pickPanel is null and the result is null too.
		return pickPanel != null && bottomTabs.getSelectedIndex() == pickTabIndex ? pickPanel.getSelectedItem() : null;
	}

	static final Color HIGHLIGHT_COLOR = new Color(255,0,255,128);
	static final Stroke BOLD_STROKE = new BasicStroke(3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
	/**
	 * Width 7, butt caps, bevel joins, miter limit 1, and a dash pattern of 7 on, 7 off starting
	 * at phase 0.
	 */
	static final Stroke DASHED_STROKE = new BasicStroke(7.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[] {7.0f, 7.0f}, 0.0f);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void itemsPicked(Rectangle2D location, DocumentNode[] hits) {
		// pickPanel is not checked here; addSpatialView registers this panel as a pick listener
		// only in its picking branch, where pickPanel exists.
		pickPanel.setResults(hits);
		bottomTabs.setSelectedIndex(0);
	}

	public void loadSettings(Preferences p) {
		// Reads in the same order saveSettings writes: right tabs, bottom tabs, pick panel state
		// when present, then the shared settings.
		drawingTabs.loadPreferences(p);
		bottomTabs.loadPreferences(p);
		if (pickPanel != null) {
			pickPanel.loadState(p);
		}
		userSettings.load(p);
	}

	public void saveSettings(Preferences p) {
		drawingTabs.savePreferences(p);
		bottomTabs.savePreferences(p);
		if (pickPanel != null) {
			pickPanel.saveState(p);
		}
		userSettings.save(p);
	}

	@Override
	public void onItemChanged(ClearEvent event) {
		clearPickResults();
	}

	@Override
	public void onChange() {
		clearPickResults();
	}
}
