package de.torrino.ac.view.swing;

import de.torrino.ac.db.AcColorModel;
import de.torrino.ac.view.LayerVisibilityManager;
import de.torrino.ac.view.ViewConstants;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.i18n.I18n;
import de.torrino.i18n.swing.RJPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * Wraps the {@link LayerListSwing layer list} and toolbar into one panel that can be dropped on your GUI.
 *
 * @see LayerListSwing
 */
public class LayerPanelSwing extends RJPanel implements ViewConstants {

    /**
     * Defaults used by constructors that don't take color display flags.
     */
    public static final boolean DEFAULT_SETTING_COLOR_BUBBLES = true;
    public static final boolean DEFAULT_SETTING_COLOR_VALUES = false;

    private static final long serialVersionUID = 995590439481412911L;

    static {
        // We want our own resources, too, please!
        I18n.addAppResourceBase("de.torrino.ac.view.swing.SwingBasicResourceBundle");
    }

    private LayerListSwing layerList;


    /**
     * Constructor. Displays a layer panel with settings to see and change the visibility of the single layers.
     *
     * @param layerVisibilityManager The manager that handles the layer visibility settings.
     */
    public LayerPanelSwing(@Nullable LayerVisibilityManager layerVisibilityManager) {
        this(layerVisibilityManager, true, DEFAULT_SETTING_COLOR_VALUES);
    }

    /**
     * This always shows the titled border.
     */
    public LayerPanelSwing(@Nullable LayerVisibilityManager layerVisibilityManager, boolean displayColorBubbles, boolean displayColorValues) {
        this(layerVisibilityManager, true, displayColorBubbles, displayColorValues);
    }

    public LayerPanelSwing(@Nullable LayerVisibilityManager layerVisibilityManager, boolean displayBorder) {
        this(layerVisibilityManager, displayBorder, DEFAULT_SETTING_COLOR_BUBBLES, DEFAULT_SETTING_COLOR_VALUES);
    }

    /**
     * Constructor.
     *
     * @param displayBorder      if true, a border with title will be displayed
     */
    public LayerPanelSwing(@Nullable LayerVisibilityManager layerVisibilityManager, boolean displayBorder, boolean displayColorBubbles, boolean displayColorValues) {
        // A titled, etched border using the localized title, or none if displayBorder is false.
        this(layerVisibilityManager,
                displayBorder ? BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(), I18n.getString("LayerListSwing:tiBorder")
                ) : null, displayColorBubbles, displayColorValues);
    }


    /**
     * Constructor for a LayerPanelSwing that wraps a LayerListSwing with the standard toolbar actions.
     *
     * @param layerVisibilityManager The manager that handles the layer visibility settings.
     * @param border                 the border to set.
     *                               Ignored if null.
     */
    public LayerPanelSwing(@Nullable LayerVisibilityManager layerVisibilityManager, @Nullable Border border, boolean displayColorBubbles, boolean displayColorValues) {
        LayerListSwing list = new LayerListSwing(layerVisibilityManager, displayColorBubbles, displayColorValues);
        // Null entries become toolbar separators, grouping the select, set-all, toggle and revert
        // actions.
        init(list, border,
                list.getSelectAllAction(), list.getSelectAllOnAction(), list.getSelectAllOffAction(), list.getSelectAllFrozenAction(), list.getSelectAllThawedAction(),
                null,
                list.getAllVisibleAction(), list.getAllOnAction(), list.getAllOffAction(), list.getAllFrozenAction(), list.getAllThawedAction(),
                null,
                list.getToggleOnOffAction(), list.getToggleFrozenThawedAction(),
                null,
                list.getRevertAllAction());
    }

    /**
     * Constructor for a LayerPanelSwing that wraps a LayerListSwing and displays toolbar items that correspond to the specified objects.<br>
     * Passing null leads to a separator (i.e. a gap) in the toolbar at that position.
     *
     * @param layerList the layer list to be displayed.
     *                  Must not be <code>null</code>.
     * @param border    the border to set.
     *                  Ignored if null.
     * @param actions   the actions to be made available as toolbar, as described above.
     * @see #init(LayerListSwing, Border, Object[])
     */
    public LayerPanelSwing(@NotNull LayerListSwing layerList, @Nullable Border border, Object... actions) {
        init(layerList, border, actions);
    }

    /**
     * Initializing, constructors only parts.
     *
     * @param layerList the layer list to be displayed.
     *                  Must not be <code>null</code>.
     * @param border    the border to set.
     *                  Ignored if null.
     * @param actions   the actions to be made available as toolbar, as described above.
     */
    private void init(@NotNull LayerListSwing layerList, @Nullable Border border, Object... actions) {
        this.layerList = layerList;

        setLayout(new BorderLayout());

        add(new JScrollPane(layerList), BorderLayout.CENTER);
        ViewToolBar toolbar = new ViewToolBar();
        // Items are added in order, so their order in the array sets the toolbar layout.
        for (Object action: actions) {
            toolbar.addItem(action);
        }
        add(toolbar, BorderLayout.NORTH);

        if (border != null) {
            setBorder(border);
        }
    }

    /**
     * Sets the {@link LayerVisibilityManager layer visibility manager} that controls the layers.
     *
     * @param model The model
     */
    public void setLayerVisibilityManager(@Nullable LayerVisibilityManager model) {
        // Delegates to the list; the toolbar actions belong to that same list, so they follow the
        // new manager too.
        layerList.setLayerVisibilityManager(model);
    }

    public void setDisplayingColorBubbles(boolean displayingColorBubbles, boolean useDxfColors) {
        layerList.setDisplayingColorBubbles(displayingColorBubbles, useDxfColors);
    }

    public @NotNull AcColorModel getDxfColorModel() {
        return layerList.getDxfColorModel();
    }

    public void setDxfColorModel(@NotNull AcColorModel dxfColorModel) {
        layerList.setDxfColorModel(dxfColorModel);
    }
}
