/*
 * Hosts one DrawingDisplayPanel per opened drawing in its own tab and passes pane-wide state on to
 * every panel: the actions, preferences, data source, active model listener and one shared mouse
 * dispatcher. openDocument builds the panel, adds and selects its tab, then starts an asynchronous
 * load. The load reports back through two helpers. LoadDoneListener attaches the active listener
 * and the mouse handler once the view exists and then fires tabListeners. ErrorHandler highlights
 * the tab and forwards the error. Tab removal always goes through removeTabAt, which detaches the
 * mouse handler first, and dragging a tab header exports the selected drawing's file or image.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.app.swing.ImageTransferable;
import de.torrino.autocad.DocumentLoader;
import de.torrino.autocad.LoadContext;
import de.torrino.ac.database.DocumentSource;
import de.torrino.ac.view.swing.MouseDispatcher;
import de.torrino.ac.view.swing.MouseTool;
import de.torrino.ac.view.swing.PickListener;
import de.torrino.ac.view.swing.spatial.SpatialView;
import de.torrino.gimmicks.swing.StyledTabbedPane;
import de.torrino.util.debug.Debug;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import unnamed.DataSink;
import unnamed.DocumentView;
import unnamed.ErrorCallback;
import unnamed.ModelSink;
import unnamed.TreeNode2;
import unnamed.ViewFactory;

/**
 * A tabbed pane showing one loaded drawing per tab.
 */
public class CombiTabbedPane extends StyledTabbedPane implements PickListener, DataSink {
    private final ViewFactory viewFactory;
    private List<Action> primaryActions;
    private List<Action> secondaryActions;
    /**
     * Each object held here is passed to setSelectedObject of every panel opened afterwards.
     */
    private final Collection<Object> pendingObjects = new LinkedList<>();
    private final Collection<PickListener> pickListeners = new LinkedList<PickListener>();
    /**
     * A single dispatcher is shared by the pane and by the view components of all loaded panels,
     * so the tool set through addMouseTool acts in every tab at once.
     */
    final MouseDispatcher mouseHandler = new MouseDispatcher();
    /**
     * Package-visible because LoadDoneListener reads it to attach the listener to panels that
     * finish loading after setActiveListener was called.
     */
    ModelSink activeListener = null;
    /**
     * Read by ErrorHandler; when it is null, load errors only go to Debug.
     */
    final ErrorCallback errorHandler;
    private DocumentSource dataSource;
    private final List<TabListener> tabListeners = new LinkedList<TabListener>();
    private DocumentLoader drawingSettings = null;
    /**
     * Kept so that panels opened later by openDocument receive the same settings as the existing
     * ones.
     */
    private Preferences prefs;


    private final DragSource dragSource = new DragSource();
    private final DragGestureListener dragListener = new DragStarter(this);

    /**
     * Creates a Tabbed Pane for model display purpose.
     *
     * @param viewFactory the factory to create the single view parts.
     * @param errorCallback used to propagate error occured during loading.
     */
    public CombiTabbedPane(ViewFactory viewFactory, ErrorCallback errorCallback,
                           Collection<Action> spatialActions, Collection<Action> treeActions) {
        super();
        this.viewFactory = viewFactory;
        this.errorHandler = errorCallback;
        // Each action collection is copied; a null argument leaves the field null, and that null
        // is what each new panel receives.
        if (spatialActions != null) {
          this.primaryActions = new ArrayList<Action>(spatialActions);
        }
        if (treeActions != null) {
          this.secondaryActions = new ArrayList<Action>(treeActions);
        }
      addMouseListener(mouseHandler);
      // Dragging a tab header out hands on its file (or, with shift, its view image).
      dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, dragListener);
    }

    /**
     * Steps must stay in this order: the panel is configured and its tab added and selected before
     * loadDrawing starts, so the load callbacks can always find the tab in the pane.
     */
    public void openDocument(String path, LoadContext stream, boolean convert, boolean addStats) {
        DrawingDisplayPanel panel = new DrawingDisplayPanel(stream.getExecutor(), this.errorHandler,
                viewFactory, primaryActions, secondaryActions, convert, addStats);
        if (prefs != null) {
          panel.loadSettings(prefs);
        }
        panel.setStyle(drawingSettings);
        final int newTab = getTabCount();
        // The tab shows only the base name, e.g. "C:\plans\a.dwg" gives "a.dwg"; the full path
        // goes into the tooltip.
        addTab(StatisticsPanel.baseName(path), panel);
        JComponent tab = (JComponent) getTabComponentAt(newTab);
        setToolTipTextAt(newTab, path);
        // Always select the new tab:
        setSelectedComponent(panel);
        LoadDoneListener callbackOnLoadOk = new LoadDoneListener(this, panel, path);
        for (final Object o : pendingObjects) {
            panel.setSelectedObject(o);
        }
        // Selections made inside the panel come back to this pane's onItemSelected.
        panel.setPickResults(this);
        panel.setDatabase(dataSource);
        // The ErrorHandler and LoadDoneListener both hold this pane and the panel, so a result can
        // reach the matching tab whatever the order in which loads finish.
        panel.loadDrawing(path, stream, new ErrorHandler(this, panel), callbackOnLoadOk);
    }

    /**
     * Deferred with invokeLater, so the tab background is changed on the event dispatch thread,
     * whichever thread reports the error.
     */
    void highlightTab(DrawingDisplayPanel panel) {
        SwingUtilities.invokeLater(new TabHighlighter(this, panel));
    }

    /**
     * Walks the component tree depth first and adds the listener to every component present now;
     * children added later are not covered, so LoadDoneListener calls this only after the view
     * exists.
     */
    static void addMouseListenerRecursive(Component comp, MouseListener listener) {
        if (comp != null) {
            comp.addMouseListener(listener);
            if (comp instanceof Container) {
                Container container = (Container) comp;
                Component[] children = container.getComponents();
                for (int i = 0; i < children.length; i++) {
                    addMouseListenerRecursive(children[i], listener);
                }
            }
        }
    }

    static void removeMouseListenerRecursive(Component comp, MouseListener listener) {
        if (comp != null) {
            comp.removeMouseListener(listener);
            if (comp instanceof Container) {
                Container container = (Container) comp;
                Component[] children = container.getComponents();
                for (int i = 0; i < children.length; i++) {
                    removeMouseListenerRecursive(children[i], listener);
                }
            }
        }
    }


    /**
     * Returns null when no tab is selected.
     */
    public SpatialView getSpatialDisplay() {
        DrawingDisplayPanel dp = (DrawingDisplayPanel) getSelectedComponent();
        if (dp != null) {
            return dp.getSpatialDisplay();
        } else {
            return null;
        }
    }

    public String[] tabTitles() {
        Collection<String> result = new LinkedList<String>();
        // Every tab component must be a DrawingDisplayPanel, otherwise the cast throws
        // ClassCastException.
        for (int i = 0; i < getTabCount(); ++i) {
            result.add(((DrawingDisplayPanel) getComponentAt(i)).getTitle());
        }
        return result.toArray(new String[result.size()]);
    }

    public void closeSelectedTab() {
        int tab = getSelectedIndex();
        if (tab >= 0) {
            removeTabAt(tab);
        }
    }

    /**
     * Removes the tabs after the selected one first, so the selected index stays valid. It then
     * removes index 0 once for each earlier tab. Example: with 5 tabs and index 2 selected, tabs 4
     * and 3 go, then index 0 is removed twice, leaving only the former tab 2.
     */
    public void closeOtherTabs() {
        int tab = getSelectedIndex();
        if (tab >= 0) {
            for (int i = getTabCount() - 1; i > tab; --i) {
                removeTabAt(i);
            }
            for (int i = tab - 1; i >= 0; --i) {
                removeTabAt(0);
            }
        }
    }

    public void closeAllTabs() {
        // Counts down so that removing a tab never shifts a tab that is still to be removed.
        for (int i = getTabCount() - 1; i >= 0; --i) {
            removeTabAt(i);
        }
    }

    /**
     * Removes the tab at <code>index</code>.
     * Overridden in order to remove mouse handler.
     */
    @Override
    public void removeTabAt(int index) {
        // The mouse handler is detached from the whole panel tree before removal, so the shared
        // dispatcher no longer reaches views of closed tabs.
        final Component tab = getComponentAt(index);
        removeMouseListenerRecursive((DrawingDisplayPanel) tab, mouseHandler);
        super.removeTabAt(index);
        // Notifies ChangeListeners even when the selected index is unchanged.
        fireStateChanged();
    }

    public void addMouseTool(MouseTool tool) {
        // Replaces the dispatcher's provider, so one tool at a time serves all tabs.
        mouseHandler.setProvider(tool);
    }

    /**
     * Set a single shared listener as active. If this listener is <tt>null</tt>,
     * the previous one is just removed.
     * @param l the new listener, can be <tt>null</tt>.
     */
    public void setActiveListener(ModelSink l) {
        // The old listener is first removed from every panel, then the new one is added to every
        // panel, so no panel keeps both.
        if (activeListener != null) {
            // Remove old listeners
            for (int i = getTabCount() - 1; i >= 0; --i) {
                DrawingDisplayPanel panel = (DrawingDisplayPanel) getComponentAt(i);
                if (panel != null) {
                    panel.removeListener(activeListener);
                }
            }
        }
        activeListener = l;
        if (activeListener != null) {
            // add the new listener
            for (int i = getTabCount() - 1; i >= 0; --i) {
                DrawingDisplayPanel panel = (DrawingDisplayPanel) getComponentAt(i);
                if (panel != null) {
                    panel.addListener(l);
                }
            }
        }
    }

    public DrawingDisplayPanel getSelectedPanel() {
        DrawingDisplayPanel panel = (DrawingDisplayPanel) getSelectedComponent();
        return panel;
    }

    /**
     * Fans out a selection from any panel to all registered pick listeners.
     */
    @Override
    public void onItemSelected(TreeNode2 item) {
        for (PickListener listener : pickListeners) {
            listener.onItemSelected(item);
        }
    }

    public void setDataSource(DocumentSource db) {
        this.dataSource = db;
    }

    /**
     * Without Shift, the drag carries the selected panel's title as a file path. With Shift, it
     * carries the renderer's icon at index 0. It returns null when no tab is selected or the panel
     * has no spatial view, and DragStarter then starts no drag.
     */
    Transferable createTransferable(boolean asImage) {
      DrawingDisplayPanel panel = getSelectedPanel();
      if (panel != null) {
        if (!asImage) {
          return new FileTransferable(panel.getTitle());
        } else {
          SpatialView dv = panel.getSpatialDisplay();
          if (dv != null) {
            final Image image = dv.getRenderer().getIcon(0);
            return new ImageTransferable(image);
          }
        }
      }
      return null;
    }

    /**
     * Stores the preferences for future tabs and applies them to every open tab.
     */
    public void setPreferences(Preferences prefs) {
      this.prefs = prefs;
      int i = getTabCount() - 1;
      for (; i >= 0; --i) {
        DrawingDisplayPanel panel;
        try {
          panel = (DrawingDisplayPanel) getComponentAt(i);
          panel.loadSettings(prefs);
        } catch (ClassCastException e) {
          Debug.d(e);
        }
      }
    }

    /**
     * Every open tab writes its settings into the same preferences node, last tab first.
     */
    public void savePreferences(Preferences preferences) {
      int i = getTabCount() - 1;
      for (; i >= 0; --i) {
        DrawingDisplayPanel panel;
        try {
          panel = (DrawingDisplayPanel) getComponentAt(i);
          panel.saveSettings(preferences);
        } catch (ClassCastException e) {
          Debug.d(e);
        }
      }
    }

    public String getSelectedTitle() {
      final DrawingDisplayPanel panel = getSelectedPanel();
      return (panel == null) ? null : panel.getTitle();
    }

    public void addTabListener(final TabListener listener) {
        tabListeners.add(listener);
    }

    /**
     * Called by LoadDoneListener with the document path once loading succeeded.
     */
    protected void fireTabChanged(final String path) {
      for (TabListener listener : tabListeners) {
        listener.onTabChanged(path);
      }
    }
}
