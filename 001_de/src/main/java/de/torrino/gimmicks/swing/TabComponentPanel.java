package de.torrino.gimmicks.swing;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A panel which can be used as a tab component.
 * </p>
 * It shows the given tab component and a close button.
 */
class TabComponentPanel extends JPanel
{
  /** Reference to the containing tabbed pane */
  final StyledTabbedPane tabPane;

  /** Create a panel around the given tab component */
  public TabComponentPanel(StyledTabbedPane tabPane, final Component tabComponent)
  {
    super();
    this.tabPane = tabPane;

    // 4px horizontal gap between the tab label and the close button.
    setLayout(new BorderLayout(4,0));
    add(tabComponent, BorderLayout.CENTER);

    final JButton closeButton = new CloseButton();
    closeButton.addActionListener(new CloseTabListener(this,tabPane));
    add(closeButton, BorderLayout.EAST);

    // Not opaque, so the tab's own background shows behind the label and the button.
    setOpaque(false);
  }
}
