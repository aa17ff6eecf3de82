package de.torrino.gimmicks.swing;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A tab label which takes its title and icon from the owning {@link StyledTabbedPane}.
 */
class TabTitleLabel extends JLabel {

  final StyledTabbedPane tabPane;

  TabTitleLabel(StyledTabbedPane tabPane) {
    this.tabPane = tabPane;
  }

  @Override
  public String getText() {
    // the UI may ask during construction, before the pane is set
    if (tabPane == null) {
      return null;
    }
    // -1 means this label is not, or no longer, a tab component of the pane, and both getters then
    // report nothing.
    int i = tabPane.indexOfTabComponent(this);
    return (i >= 0) ? tabPane.getTitleAt(i) : null;
  }

  @Override
  public Icon getIcon() {
    // the UI may ask during construction, before the pane is set
    if (tabPane == null) {
      return null;
    }
    int i = tabPane.indexOfTabComponent(this);
    return (i >= 0) ? tabPane.getIconAt(i) : null;
  }
}
