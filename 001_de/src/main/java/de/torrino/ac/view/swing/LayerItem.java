package de.torrino.ac.view.swing;

import de.torrino.ac.database.Flag;

import java.util.Iterator;

import javax.swing.Icon;

/**
 * One entry of the layer list, with its visible and locked state, its flag, its row and its child
 * items.
 */
public interface LayerItem {

  /**
   * @return the visible state
   */
  Boolean getVisible();


  /**
   * @return the locked state
   */
  Boolean getFrozen();

  /**
   * Change the visible state.
   */
  void setVisible(boolean state);

  /**
   * Change the locked state.
   */
  void setFrozen(boolean state);

  String getName();

  Icon getIcon();

  boolean isEditable();

  /**
   * @return true if this item is currently selected by the user
   */
  boolean isSelected();

  /**
   * Selects or deselects this item
   *
   * @param b true to select, false to deselect
   */
  void setSelected(boolean b);

  /**
   * Child items of this entry; leaf items give an empty iterator.
   */
  Iterator<LayerItem> getChildren();

  CheckBoxRow getRow();

  Flag getFlag();
}
