/*
 * Tab content panel that places a header, with the title between two collapse buttons, above the
 * content, and can shrink to zero length along its side's axis. The owning pane's Side supplies
 * every axis and edge operation. A mouse handler drives hover feedback and drag resizing, and the
 * last expanded length is kept in expandedSize. That length is stored in Preferences under the
 * pane key plus the tab key, and the panel listens for outside changes to it until it is removed.
 */
package de.torrino.gimmicks.swing;

import de.torrino.util.debug.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A tab panel which merges the tab header and the content in
 * a single component.<br>
 * Only the panel for the currently selected tab is visible.
 * </p>
 * The panel can be resized by dragging its edge.
 */
public class CollapsibleTabPanel extends JPanel implements PreferenceChangeListener
{
  private final CollapsibleTabbedPane tabs;
  private final JLabel titleLabel;
  private final Box header;
  /** The actual content */
  private final JComponent content;
  /** Last known size */
  int expandedSize = -1;
  /** <code>true</code> == expanded, <code>false</code> == collapsed */
  private boolean expanded = true;
  /** Stored preferences, or <code>null</code> */
  Preferences preferences;
  private final String key;
  /**
   * Makes the first expanded preferred-size query cap the panel at half the parent's length; later
   * queries return the plain preferred size.
   */
  private boolean firstLayout = true;

  /**
   * Create a new pane.
   * @param tabs The "parent" {@link de.torrino.gimmicks.swing.CollapsibleTabbedPane}
   * @param key The tab key, used for identifying the tab for preferences
   * @param title The tab title
   * @param content The actual content
   */
  CollapsibleTabPanel(final CollapsibleTabbedPane tabs, String key, final String title, final JComponent content) {
    super(new BorderLayout());
    this.key = key;
    this.tabs = tabs;
    // Both header buttons share this single action, which deselects every tab of the pane.
    DeselectTabAction collapseAction = new DeselectTabAction(this, tabs.position.hideKey, tabs);
    header = Box.createHorizontalBox();
    JButton firstButton = new JButton(collapseAction);
    firstButton.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
    header.add(firstButton);
    titleLabel = new JLabel(title);
    header.add(titleLabel);
    header.add(Box.createHorizontalGlue());
    JButton secondButton = new JButton(collapseAction);
    secondButton.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
    header.add(secondButton);
    header.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.black));
    this.add(header, BorderLayout.NORTH);
    this.add(content, BorderLayout.CENTER);
    this.content = content;
    // A zero minimum lets the layout shrink the panel completely.
    setMinimumSize(new Dimension(0,0));
    // The field starts as true, so this call really collapses and hides the new panel.
    setExpanded(false);
    // Installs the empty 8-pixel edge border and the default cursor.
    updateHover(false, false);
    final CollapsibleMouseHandler mouseHandler = new CollapsibleMouseHandler(this, tabs);
    addMouseListener(mouseHandler);
    addMouseMotionListener(mouseHandler);
  }

  public JComponent getContent()
  {
    return content;
  }

  /**
   * Called on hover to change the cursor and draw a border.<br>
   * @param hovered <code>true</code> when we are hovering over the edge
   * @param selected <code>true</code> when the drag button is pressed
   */
  void updateHover(final boolean hovered, final boolean selected)
  {
    // A pressed handle wins over hover. All three branches use an 8-pixel border, coloured or
    // empty, so the insets never change.
    if (selected) {
      setCursor(tabs.position.getResizeCursor());
      tabs.position.applyBorder(this, 8, UIManager.getColor("MenuItem.selectionBackground"));
    } else if (hovered) {
      setCursor(tabs.position.getResizeCursor());
      tabs.position.applyBorder(this, 8, UIManager.getColor("TabbedPane.highlight"));
    } else {
      setCursor(Cursor.getDefaultCursor());
      tabs.position.applyBorder(this, 8, null);
    }
  }

  @Override
  public void addNotify()
  {
    super.addNotify();
  }

  @Override
  public Dimension getPreferredSize()
  {

    if (expanded)
    {
      final Dimension preferredSize = super.getPreferredSize();
      if (!firstLayout) {
        return preferredSize;
      }
      final Dimension limitedSize = limitSize(preferredSize, 0.5);
      firstLayout = false;
      return limitedSize;
    }
    // Collapsed: same size but zero along the axis; for a horizontal axis, 200x300 becomes 0x300.
    return tabs.position.resize(super.getPreferredSize(), 0);
  }

  /**
   * Keeps the axis length between 8 and parent length times fraction minus 8, and stores the
   * result as the preferred size. Example: parent 1000, fraction 0.5, request 600 gives 492. A
   * request of 5 gives 16 after the first layout, but 492 during it. Without a parent, the request
   * is returned unchanged.
   */
  Dimension limitSize(final Dimension requestedSize, double fraction)
  {
    Dimension result = requestedSize;
    // The parent of the tabbed pane, not of this panel, sets the limit.
    final Component parent = tabs.getParent();
    if (parent != null)
    {
      final Dimension parentSize = parent.getSize();
      final int parentLength = tabs.position.axisLength(parentSize.width, parentSize.height);
      final int requestedLength = tabs.position.axisLength(requestedSize.width, requestedSize.height);
      if ((requestedLength < 8) || (requestedLength > ((int)(parentLength*fraction)-8))) {
        if (!firstLayout && requestedLength < 16) {
          result = tabs.position.resize(requestedSize, 16);
        } else {
          result = tabs.position.resize(requestedSize, (int)(parentLength*fraction)-8);
        }
      }
      setPreferredSize(result);
    }
    return result;
  }

  @Override
  public Dimension getSize()
  {
    if (expanded) {
      return super.getSize();
    }
    return tabs.position.resize(super.getSize(), 0);
  }

  @Override
  public Dimension getMinimumSize()
  {
    if (expanded)
    {
      return super.getMinimumSize();
    }
    return tabs.position.resize(super.getMinimumSize(), 0);
  }

  void setExpanded(boolean expanded)
  {
    // No change in state means no work, so expandedSize is not overwritten by a repeated call.
    if (this.expanded == expanded) return;
    this.expanded = expanded;
    // remember the current size
    if (isVisible()) {
      expandedSize = tabs.position.axisLength(getWidth(), getHeight());
    } else if (expanded) {
      // restore last known size
      setSize(tabs.position.resize(getSize(), expandedSize));
    }
    // change visibility
    setVisible(expanded);
    if (!expanded) {
      // A collapsed panel also gets zero length, so the pane can reclaim the space.
      setSize(tabs.position.resize(getSize(), 0));
    }
    tabs.revalidate();
  }

  private String getPreferenceKey()
  {
    // Example: pane key left and tab key files give left.files.expandedSize.
    return String.format("%s.%s.expandedSize", tabs.key, key);
  }

  @Override
  public void removeNotify()
  {
    super.removeNotify();
    // Stops listening once the panel leaves the component hierarchy.
    if (preferences != null)
    {
      preferences.removePreferenceChangeListener(this);
    }
  }

  public void loadPreferences(final Preferences preferences)
  {
    final int size = preferences.getInt(getPreferenceKey(), -1);
    // The default of -1, or any non-positive stored value, leaves the current size untouched.
    if (size > 0)
    {
      expandedSize = size;
      final Dimension sz = tabs.position.resize(getSize(), expandedSize);
      setPreferredSize(sz);
      setSize(sz);
      tabs.revalidate();
      tabs.repaint();
    }
    // Moves the listener from the previous preferences to the new ones, so only one node notifies
    // this panel.
    if (this.preferences != null)
    {
      this.preferences.removePreferenceChangeListener(this);
    }
    preferences.addPreferenceChangeListener(this);
    this.preferences = preferences;
  }

  public void savePreferences(final Preferences preferences)
  {
    // Nothing is written until a positive length is known.
    if (expandedSize > 0)
    {
      preferences.putInt(getPreferenceKey(), expandedSize);
    }
  }

  @Override
  public void preferenceChange(final PreferenceChangeEvent evt)
  {
    // Changes to other keys on the shared node are ignored.
    if (getPreferenceKey().equals(evt.getKey())) {
      try
      {
        final int newSize = Integer.parseInt(evt.getNewValue());
        // Only the field changes; no resize happens here.
        if (newSize != expandedSize) {
          expandedSize = newSize;
        }
      }
      catch (NumberFormatException e)
      {
        // Non-numeric values, including the null value from a removed key, are logged and
        // otherwise ignored.
        Debug.d(e);
      }
    }
  }
}
