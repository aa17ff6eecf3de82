/*
 * Combines a drawing canvas with a pick-results area below it in a split pane. The results area is
 * built lazily on the first itemsPicked call: a bottom tab pane with the results list and the pick
 * settings, inserted later by InitLayoutTask. Later picks only replace the results and, through
 * RestoreDividerTask, reopen a collapsed divider. The divider position lives in the static
 * dividerSetting shared by all instances, which the divider listeners read and write. Selections
 * in the results panel trigger a canvas repaint and are forwarded to pickListeners.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.ac.view.swing.PickListener;
import de.torrino.ac.view.swing.PickResultsPanel;
import de.torrino.i18n.I18n;
import de.torrino.util.settings.swing.ColorSetting;
import de.torrino.util.settings.swing.DoubleSetting;
import de.torrino.util.settings.swing.TabbedSettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import unnamed.ClearEvent;
import unnamed.ClearListener;
import unnamed.ColorCache;
import unnamed.ConfigInt;
import unnamed.DocumentNode;
import unnamed.ObservableSetting;
import unnamed.PickNotifier;
import unnamed.SettingsTab;
import unnamed.TreeNode2;
import unnamed.ViewHost;

public class CombinedPanel extends JPanel implements PickNotifier, ClearListener {
    static {
      // Registers the bundle that holds the tab labels and tooltips used in showPickResults.
      I18n.addResourceBundle("de.torrino.ac.view.swing.combined.SwingCombiResourceBundle");
    }

    /**
     * Magenta with alpha 128 of 255, so about half opaque; it serves as the default for
     * selectionColorSetting.
     */
    private static final Color selectionColor = new Color(255, 0, 255, 128);
    private static final Stroke thickStroke = new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
    private static final Stroke thinStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);

    // Stores the location of the divider between canvas and pick results.
    // If not positive, the divider is moved to its maximum location.
    static final ObservableSetting dividerSetting = new ConfigInt("MODEL_PICK_DIVIDER_POS", -1);

    //** Stores the color in which the selected objects are painted.
    private static final ColorSetting selectionColorSetting =
            new ColorSetting("SELECTION_COLOR", "ppSelectionColor", selectionColor, true);

    //** Stores the picking accuracy.
    private static final DoubleSetting pickRadiusSetting =
            new DoubleSetting("PICK_RADIUS", "ppPickRadius", 2d, 0.5d, 25d, 0.5d, true);

    private static final TabbedSettings userSettings = new TabbedSettings("USER_SETTINGS", false,
        selectionColorSetting,
        pickRadiusSetting);

    /**
     * Root of the settings tree, joining the user-visible pick settings with the divider position.
     */
    public static final SettingsTab settingsRoot = new SettingsTab(userSettings, dividerSetting);

    JSplitPane splitPane;

    private ViewHost canvasHolder;
    private PickResultsPanel resultsPanel;
    private Collection<Object> pendingObjects;
    Collection<PickListener> pickListeners;
    PropertyChangeListener dividerListener;

    final void repaintCanvas() {
        canvasHolder.getWindow().getCanvas().repaint();
    }

    boolean isDividerAtEdge(final int location) {
        // A location counts as an edge when the divider is fully up or fully down. Example: with
        // height 600 and divider size 8, any location of 592 or more counts as an edge.
        return location <= 0 || (location >= splitPane.getHeight() - splitPane.getDividerSize());
    }

    private void showPickResults(DocumentNode[] results) {
        // The first call builds the results panel with its preview source and selection, and the
        // layout is applied later on the event thread. Later calls replace the results only if
        // non-null, but always try to restore the divider.
        if (resultsPanel == null) {
            resultsPanel = new PickResultsPanel(results);
            resultsPanel.setPreviewSource(ColorCache.fromColor(canvasHolder.getResource()));
            canvasHolder.setPrintOptions(resultsPanel.getPreviewPanel());
            resultsPanel.setMinimumSize(new Dimension(100, 100));
            for (final Object o : pendingObjects) {
                resultsPanel.setSelectedObject(o);
            }
            resultsPanel.addListener(new PickForwarder(this));

            final JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
            tabs.addTab(I18n.getString("tabPickResults"), null, resultsPanel,
                        I18n.getString("tabPickResultsTooltip"));
            tabs.addTab(I18n.getString("tabPickSettings"), null,
                    userSettings.createItem(I18n.getDefaultLocale()).getComponent(),
                    I18n.getString("tabPickSettingsTooltip"));

            // Deferred, so that the split pane gets its bottom component and divider position
            // after the current event has finished.
            SwingUtilities.invokeLater(new InitLayoutTask(this, tabs));
            resultsPanel.addListener(new RefreshListener(this));
        } else {
            if (results != null) {
                resultsPanel.setResults(results);
            }
            SwingUtilities.invokeLater(new RestoreDividerTask(this));
        }
    }

    /**
     * Clears the pick results from the display.
     */
    public void clearResults() {
        if (resultsPanel != null) {
            // The cast picks the array overload of setResults for a null argument.
            resultsPanel.setResults((DocumentNode[]) null);
        }
    }

    /** Display pick results. */
    @Override
    public void itemsPicked(Rectangle2D rect, DocumentNode[] selection) {
        showPickResults(selection);
    }

    /**
     * Handle "clear event".
     */
    @Override
    public void onItemChanged(ClearEvent arg) {
        clearResults();
    }

    /**
     * Clear pick results.
     */
    @Override
    public void onChange() {
        clearResults();
    }

    /**
     * Delivers a selected tree node to every registered pick listener, in iteration order.
     */
    void notifyPickListeners(TreeNode2 tn) {
        for (PickListener l : pickListeners) {
            l.onItemSelected(tn);
        }
    }

}
