package de.torrino.ac.view.swing;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

import unnamed.DrawingView;

/**
 * This class extends {@link ActionBase} with an action host.
 */
public abstract class ToolBarAction extends ActionBase {

  final protected DrawingView item;

  /**
   * Default constructor
   *
   * @param item   the action host
   * @param ms     the delay in milliseconds
   * @param method the action's name
   */
  public ToolBarAction(DrawingView item, long ms, String method) {
    super(ms, method);
    this.item = item;
  }

  /**
   * Widens access only; the copy is made by the superclass.
   */
  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Insert a button for the specified action at a given position in a tool bar
   *
   * @param toolBar the tool bar where the button is added
   * @param action  the action to insert
   * @param newPos  Where to add the button
   * @return the new button
   */
  public static JButton insertButton(JToolBar toolBar, Action action, int newPos) {
    // An ActionToolBar places the button itself; otherwise the button is added, removed and
    // re-added at the wanted position.
    if (toolBar instanceof ActionToolBar) {
      return ((ActionToolBar) toolBar).insertAction(newPos, action);
    } else {
      JButton b = toolBar.add(action);
      toolBar.remove(b);
      toolBar.add(b, null, newPos);
      return b;
    }
  }
}
