package de.torrino.gimmicks.swing;

import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.awt.Component;
import java.util.MissingResourceException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import unnamed.FontSizer;

/**
 * A tabbed pane whose tabs can be collapsed and resized.<br>
 * On the {@link de.torrino.gimmicks.swing.Side#East} and {@link de.torrino.gimmicks.swing.Side#West}
 * side the tab labels are rotated.
 */
public class CollapsibleTabbedPane extends JTabbedPane
{
  /** The side of the tabs */
  final Side position;
  /** Key for the preferences (pane size) */
  final String key;
  /** Stored preferences, or <code>null</code> */
  Preferences preferences;

  /**
   * Create a new tabbed pane.
   *
   * @param key A unique key, used for storing panel sizes in the preferences
   * @param position The side of the tabs
   */
  public CollapsibleTabbedPane(final String key, final Side position)
  {
    this(key, position, javax.swing.JTabbedPane.WRAP_TAB_LAYOUT);
  }

  /**
   * Create a new tabbed pane.
   *
   * @param key A unique key, used for storing panel sizes in the preferences
   * @param position The side of the tabs
   * @param tabLayoutPolicy {@link javax.swing.JTabbedPane#WRAP_TAB_LAYOUT}
   * or {@link javax.swing.JTabbedPane#SCROLL_TAB_LAYOUT}
   */
  public CollapsibleTabbedPane(final String key, final Side position, final int tabLayoutPolicy)
  {
    super(position.swingSide, tabLayoutPolicy);
    this.key = key;
    this.position = position;
    addMouseListener(new CollapsibleTabMouseListener(this));
  }

  /**
   * Return the position of the tabbed pane.<br>
   *
   * @return The side of the tabs
   */
  public Side getPosition()
  {
    return this.position;
  }

  /**
   * Add a new pane.
   * </p>
   * The title, icon and tooltips are taken from I18N action properties.<br>
   *
   * @param key The tab key, also used for looking up the I18N properties
   */
  public void addPane(final String key, final JComponent comp)
  {
    // Appends after the last tab.
    addPaneAt(key, comp, this.getTabCount());
  }

  /**
   * Add a new pane.
   * </p>
   * The title, icon and tooltips are taken from I18N action properties.<br>
   *
   * @param key The tab key, also used for looking up the I18N properties
   */
  public void addPaneAt(final String key, final JComponent comp, final int index)
  {
    // Missing resources give a null name, icon or tooltip; insertPane turns a null title into "".
    insertPane(key, lookupName(key), lookupIcon(key), comp, lookupTooltip(key), index);
  }

  /**
   * A missing key gives null instead of an exception.
   */
  private static String lookupText(final String baseKey)
  {
    try
    {
      return I18n.getString(baseKey);
    }
    catch (MissingResourceException ignored)
    {
      return null;
    }
  }

  private static Icon lookupIcon(final String baseKey)
  {
    // For example, key "log" looks up "log-ICON[ACTION]"; no icon is loaded when that text is
    // missing.
    final String iconName = lookupText(baseKey + "-ICON[ACTION]");
    return iconName != null ? FontSizer.loadIcon(iconName) : null;
  }

  private static String lookupName(final String baseKey)
  {
    return lookupText(baseKey + "-NAME[ACTION]");
  }

  private static String lookupTooltip(final String baseKey)
  {
    return lookupText(baseKey + "-TTT[ACTION]");
  }

  /**
   * Add a new pane.
   * </p>
   * The tab key is the title, or the index if there is no title.<br>
   *
   * @param index The index
   * @param title The tab title
   * @param icon Optional icon
   * @param comp The component to add
   * @param tip Optional Tooltip
   */
  @Override
  public void insertTab(final String title, final Icon icon, final Component comp, final String tip, final int index)
  {
    // JTabbedPane's add and addTab calls end here, so all content gets wrapped in a
    // CollapsibleTabPanel. A null title uses the index as the key, for example "3".
    insertPane(title == null ? Integer.toString(index) : title, title, icon, comp, tip, index);
  }

  /**
   * Add a new pane.
   *
   * @param key The tab key, used for identifying the tab for preferences
   * @param index The index
   * @param title The tab title
   * @param icon Optional icon
   * @param comp The component to add
   * @param tip Optional Tooltip
   */
  public void insertPane(final String key, final String title, final Icon icon, final Component comp,
                         final String tip, final int index)
  {
    final String tabTitle = title == null ? "" : title;
    // comp must be a JComponent; otherwise this cast throws ClassCastException.
    final CollapsibleTabPanel panel = new CollapsibleTabPanel(this, key, tabTitle, (JComponent)comp);
    // Calls super rather than this.insertTab, which would wrap the panel a second time.
    super.insertTab(tabTitle, icon, panel, tip, index);
    // Deferred to a later event, so the panel is already inserted when it reads its size and
    // revalidates.
    if (preferences != null)
    {
      // Load pane size preferences later.
      SwingUtilities.invokeLater(new PreferenceLoader(this, panel));
    }

    final JLabel tabLabel;
    // Only East and West tabs get rotated labels; North and South keep the default tab rendering.
    switch (position)
    {
      case East:
        tabLabel = new EastTabLabel(this, tabTitle, icon, SwingConstants.LEADING);
        tabLabel.setUI(new RotatedLabelUI(false));
        setTabComponentAt(index, tabLabel);
        break;
      case West:
        tabLabel = new WestTabLabel(this, tabTitle, icon, SwingConstants.LEADING);
        tabLabel.setUI(new RotatedLabelUI(true));
        setTabComponentAt(index, tabLabel);
        break;
    }
  }

  /**
   * Restore the pane size from the given preferences.
   *
   * @param preferences The preferences to load
   */
  public void loadPreferences(final Preferences preferences)
  {
    // Kept so that panes inserted later also load their sizes.
    this.preferences = preferences;
    for (int i = getTabCount() - 1; i >= 0; i--)
    {
      try
      {
        ((CollapsibleTabPanel)getComponentAt(i)).loadPreferences(preferences);
      }
      catch (ClassCastException cccex)
      {
        // Tabs that are not CollapsibleTabPanel are logged and skipped.
        Debug.d(cccex);
      }
    }
  }

  /**
   * Save the pane size into the given preferences.
   *
   * @param preferences The preferences to save.
   */
  public void savePreferences(final Preferences preferences)
  {
    for (int i = getTabCount() - 1; i >= 0; i--)
    {
      try
      {
        ((CollapsibleTabPanel)getComponentAt(i)).savePreferences(preferences);
      }
      catch (ClassCastException cccex)
      {
        Debug.d(cccex);
      }
    }
  }

  /**
   * Return the index of the given component.
   *
   * @param comp The tab panel or its content
   */
  @Override
  public int indexOfComponent(final Component comp)
  {
    // Matches either the wrapper or the wrapped content, so callers can pass the component they
    // added.
    for (int i = getTabCount() - 1; i >= 0; i--)
    {
      try
      {
        final CollapsibleTabPanel panel = (CollapsibleTabPanel)getComponentAt(i);
        if (panel == comp) return i;
        if (panel.getContent() == comp) return i;
      }
      catch (ClassCastException cccex)
      {
        Debug.d(cccex);
      }
    }
    return -1;
  }

  @Override
  public void setSelectedIndex(final int index)
  {
    super.setSelectedIndex(index);
    // Expands only the selected panel and collapses the rest; -1 collapses all of them.
    for (int i = getTabCount() - 1; i >= 0; i--)
    {
      final CollapsibleTabPanel panel = (CollapsibleTabPanel)getComponentAt(i);
      panel.setExpanded(i == index);
    }
  }

  static
  {
    // Registered when the class loads, so lookups of this package's keys work before any pane is
    // built.
    I18n.addResourceBundle("de.torrino.gimmicks.swing.GimmicksSwingResourceBundle");
  }
}
