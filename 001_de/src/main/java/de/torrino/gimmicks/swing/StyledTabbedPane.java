/*
 * Wraps each tab's header in a TabComponentPanel and gives every newly inserted tab a
 * TabTitleLabel as its header. indexOfTabComponent is widened so that a component nested inside
 * such a panel maps to its tab. The static fields hold a shared close-button hover listener, a tab
 * stroke, a text colour and a red accent colour in three shades.
 */
package de.torrino.gimmicks.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Stroke;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

import de.torrino.i18n.I18n;

/**
 * A {@link JTabbedPane} with styled tab components.
 */
public class StyledTabbedPane extends JTabbedPane
{
  static
  {
    I18n.addResourceBundle("de.torrino.gimmicks.swing.GimmicksSwingResourceBundle");
  }

  final static MouseListener tabCloseListener = new CloseButtonHoverListener();
  final static Stroke tabStroke = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
  final static Color tabTextColor = Color.white;

  final static Color accentColor = new Color(0xC00000);
  final static Color darkAccentColor = accentColor.darker();
  final static Color lightAccentColor = accentColor.brighter();

    @Override
    public void insertTab(final String title, final Icon icon, final Component component, final String tab, final int index)
    {
      super.insertTab(title, icon, component, tab, index);
      // Goes through the overridden setTabComponentAt, so the label ends up wrapped in a
      // TabComponentPanel.
      setTabComponentAt(index, new TabTitleLabel(this));
    }

    @Override
    public void setTabComponentAt(final int index, final Component component)
    {
      // Null clears the tab component rather than being wrapped.
      super.setTabComponentAt(index, component == null ? null : new TabComponentPanel(this, component));
    }

    @Override
    public int indexOfTabComponent(final Component tabComponent)
    {
      if (tabComponent == null) return super.indexOfTabComponent(tabComponent);
      if ((tabComponent instanceof TabComponentPanel)) return super.indexOfTabComponent(tabComponent);
      final Container parent = tabComponent.getParent();
      // A caller holding the inner component, such as a TabTitleLabel, gets the index of its
      // wrapping panel.
      if (parent != null && parent instanceof TabComponentPanel) return super.indexOfTabComponent(parent);
      return super.indexOfTabComponent(tabComponent);
    }

}
