package de.torrino.ac.view.swing;

import de.torrino.i18n.I18n;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import unnamed.LayoutPanel;
import unnamed.DataSink;
import unnamed.LayerRegistry;

/**
 * This class represents the complete layer list GUI with toolbar.
 */
public class LayerListPanel extends LayoutPanel implements DataSink {

  static {
    // Enforce loading of properties
    I18n.addResourceBundle("de.torrino.ac.view.swing.SwingBasicResourceBundle");
  }

  // The main layer list
  private LayerListController layerList;

  /**
   * Create a layer list panel with the needed components.
   *
   * @param layers        The layers to display in this list
   * @param hasFreeze     <code>true</code> if this database supports freeze and thaw
   * @param editableFlags <code>true</code> in order to enable the user to change the layers flags
   */
  public LayerListPanel(LayerRegistry layers, boolean hasFreeze, boolean editableFlags) {
    // Delegates with a titled frame.
    this(layers, true, hasFreeze, editableFlags);
  }

  /**
   * Create a layer list panel with the needed components.
   *
   * @param layers        The layers to display in this list
   * @param withFrame     <code>true</code> if this panel should have a titled border
   * @param hasFreeze     <code>true</code> if this database supports freeze and thaw
   * @param editableFlags <code>true</code> in order to enable the user to change the layers flags
   */
  public LayerListPanel(LayerRegistry layers, boolean withFrame, boolean hasFreeze, boolean editableFlags) {
    // A titled etched border is built only when a frame is wanted; otherwise null is passed and no
    // border is set.
    this(layers,
         withFrame
            ? BorderFactory.createTitledBorder(
                           BorderFactory.createEtchedBorder(),
                           I18n.getString("LayerListSwing:tiBorder"))
            : null,
         hasFreeze, editableFlags);
  }

  /**
   * Create a layer list panel with the needed components.
   *
   * @param layers        The layers to display in this list
   * @param frame         Our frame - if null, no frame is set
   * @param hasFreeze     <code>true</code> if this database supports freeze and thaw
   * @param editableFlags <code>true</code> in order to enable the user to change the layers flags
   */
  public LayerListPanel(final LayerRegistry layers, Border frame, boolean hasFreeze, boolean editableFlags) {
    // The controller supplies both the list component and every toolbar action, so they all act on
    // the same layers.
    final LayerListController layerList = new LayerListController(layers, hasFreeze, editableFlags);

    // The toolbar parts are added in this order; each null entry is passed to the toolbar as is
    // and sits between groups of actions.
    buildLayout(layerList, frame, layerList.getSelectAllAction(), layerList.getSelectOnAction(),
                layerList.getSelectOffAction(), layerList.getSelectFrozenAction(), layerList.getSelectThawedAction(), null,
                layerList.getAllVisibleAction(), layerList.getAllOnAction(), layerList.getAllOffAction(),
                layerList.getAllFrozenAction(), layerList.getAllThawedAction(), null, layerList.getInvertOnAction(),
                layerList.getInvertFrozenAction(), null, layerList.getRevertAction());

  }

  /**
   * Puts all the elements into the panel.
   *
   * @param frame         Our frame - if null, no frame is set
   * @param mainPanel     The panel with the layer list
   * @param toolBarParts  The parts of the toolbar (contents of {@link ActionToolBar#addItem(Object)})
   */
  private void buildLayout(final LayerListController mainPanel, Border frame, Object... toolBarParts) {
    // Remember the controller
    layerList = mainPanel;

    // Set the list
    setLayout(new BorderLayout());
    // The list is wrapped in a scroll pane so long layer lists stay reachable.
    add(new JScrollPane(mainPanel), BorderLayout.CENTER);

    // Add the toolbar on top
    ActionToolBar toolBar = new ActionToolBar();
    // Parts are added in the given order, which sets the button order of the toolbar.
    for (Object o: toolBarParts) {
      toolBar.addItem(o);
    }

    add(toolBar, BorderLayout.NORTH);
    // A null frame keeps the panel's current border.
    if (frame != null) {
      setBorder(frame);
    }

  }

  /**
   * Replaces the displayed layers; the controller must already be set by the constructor.
   */
  public void setLayers(LayerRegistry values) {
    layerList.setLayerList(values);
  }
}
