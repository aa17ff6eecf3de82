package de.torrino.ac.view.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import de.torrino.gimmicks.swing.I18nAction;
import de.torrino.gimmicks.swing.ToolBarComponentProvider;
import de.torrino.i18n.I18n;
import de.torrino.util.settings.swing.BooleanSetting;
import unnamed.ChangeHandler;
import unnamed.DocumentWindow;
import unnamed.DrawElement;
import unnamed.Settings;
import unnamed.TextRange;
import unnamed.TextSource;
import unnamed.ViewListener;

/**
 * Search functionality for the active model.
 *
 */
public abstract class TextSearchBar extends I18nAction implements ToolBarComponentProvider, ChangeHandler, ViewListener {

  static {
    I18n.addResourceBundle("de.torrino.ac.view.swing.SwingStandardResourceBundle");
  }

  /*
   * Search matchers.
   */

  private static final SearchMatcher sensitiveMatcher = new CaseSensitiveMatcher();

  private static final SearchMatcher insensitiveMatcher = new CaseInsensitiveMatcher();

  private static final SearchMatcher sensitiveWordMatcher = new WholeWordFinder(sensitiveMatcher);

  private static final SearchMatcher insensitiveWordMatcher = new WholeWordFinder(insensitiveMatcher);

  /*
   * Settings.
   */

  /**
   * Determines whether to step backward through the matches.
   */
  public static final BooleanSetting backwardSetting = new BooleanSetting(
  "TEXT_SEARCH_BACKWARD",
  "ppTextSearchBackward",
  false);

  /**
   * Determines whether the search is case-sensitive.
   */
  public static final BooleanSetting caseSensitiveSetting = new BooleanSetting(
  "TEXT_SEARCH_CASE_SENSITIVE",
  "ppTextSearchCaseSensitive",
  false);

  /**
   * Determines whether the search term must match whole words.
   */
  public static final BooleanSetting matchWordSetting = new BooleanSetting(
  "TEXT_SEARCH_MATCH_WORD",
  "ppTextSearchMatchWord",
  false);

  /*
   * Search target for hosting the algorithm.
   */

  protected SearchTarget                host;

  /** Maps text strings to items. For strings with multiple occurrences
   * there may be multiple associated items. */
  private final Map<String, Collection<TextSource>> itemsByGroup = new HashMap<>();

  /**
   * Holds matches in the order found. currentIndex indexes into this list, and the match painter
   * reads it directly.
   */
  final List<SearchMatch> matches = new ArrayList<>(4096);

  /** Current search term, possibly empty. */
  String                searchText = "";

  /** Zero-based index of currently selected match in {@link #matches}, or -1 if no match
   * is currently selected. */
  int                   currentIndex = -1;

  /** Background of unselected matches. */
  public Color unselectedBackground = Settings.getColor("text.search.unselect.bg", Color.yellow);

  /** Background of selected match. */
  public Color selectedBackground = Settings.getColor("text.search.select.bg", Color.magenta.brighter());

  /** Foreground of unselected matches. */
  public Color unselectedForeground = Settings.getColor("text.search.unselect.fg", Color.black);

  /** Foreground of selected match. */
  public Color selectedForeground = Settings.getColor("text.search.select.fg", Color.black);

  /** Background of the small info popup near the selected match. Set to {@code null} to disable it. */
  Paint infoBackground = Settings.getColor("text.search.info.bg", new Color(255, 255, 255, 192));

  /** Foreground of the small info popup near the selected match. Set to {@code null} to disable it. */
  Paint infoForeground = Settings.getColor("text.search.info.fg", Color.magenta);

  /** Border of the small info popup near the selected match. Set to {@code null} to disable it. */
  Paint infoBorder = Settings.getColor("text.search.info.border", (Color) infoForeground);

  public double           badgeSize = 16;

  /*
   * Constructors.
   */

  protected TextSearchBar() {
    super("textSearchAction");
  }

  /**
   * Must run before createToolBarComponents, which uses host. Only case and word settings change
   * the match set, so backward is not listened to.
   */
  protected void attachHost(SearchTarget host) {
    this.host = host;
    settingsListener = new SearchRefreshListener(this);
    caseSensitiveSetting.addPropertyChangeListener(settingsListener);
    matchWordSetting.addPropertyChangeListener(settingsListener);
  }

  /**
   * Determines the search algorithm matching the current user settings.
   *
   * @return matcher for the current settings
   */
  private static SearchMatcher selectMatcher() {
    // Picks one of four shared matchers from the case and whole-word settings.
    return caseSensitiveSetting.getValue()
        ? matchWordSetting.getValue() ? sensitiveWordMatcher : sensitiveMatcher
            : matchWordSetting.getValue() ? insensitiveWordMatcher : insensitiveMatcher;
  }

  /**
   * Go to next match.
   */
  @Override
  public void actionPerformed(final ActionEvent e) {
    selectNextMatch();
  }

  /**
   * Select the next/previous match, direction depending on the user setting.
   *
   * @return index (1-based) of newly selected match, or -1 if no match has been selected.
   */
  public int selectNextMatch() {
    if (!matches.isEmpty()) {
      final boolean backward = backwardSetting.getValue();
      // With no selection, start at the first match, or at the last when stepping backward.
      if (currentIndex == -1) {
        currentIndex = !backward
            ? 0
                : matches.size() - 1;
      }
      else if (matches.size() > 1) {
        currentIndex = !backward
            ? (currentIndex + 1) % matches.size()
                : (currentIndex + matches.size() - 1) % matches.size();
      }

      final SearchMatch match = matches.get(currentIndex);
      // Selection is deferred to the event dispatch thread.
      SwingUtilities.invokeLater(new MatchSelectionTask(this, match));
      // Returns 1-based for display.
      return currentIndex + 1;
    }

    // Resets the selection and returns -1 in one step.
    return currentIndex = -1;
  }

  private void clearMatches() {
    matches.clear();
    currentIndex = -1;
  }

  /**
   * Search for matches of the currently configured search term
   * in each valid text source.
   */
  final void updateMatches() {
    final int oldCount = matches.size();
    // The old match is captured before clearing so the selection can be carried over to the new
    // result.
    final SearchMatch oldMatch = currentIndex >= 0 && currentIndex < oldCount
        ? matches.get(currentIndex)
            : null;
    clearMatches();

    // A blank or whitespace-only term yields no matches.
    if (!searchText.trim().isEmpty()) {
      resetHostState();
      final SearchMatcher matcher = selectMatcher();
      for (final Map.Entry<String, Collection<TextSource>> me : itemsByGroup.entrySet()) {
        for (final TextSource item : me.getValue()) {
          int pos = 0;
          TextRange r;
          // Each text is searched once per item that shares it, so items with equal text get equal
          // ranges.
          while ((r = matcher.findMatch(me.getKey(), searchText, pos)) != null) {
            matches.add(new SearchMatch(item, r));
            // The next search continues at the end of this match, so matches of one item never
            // overlap.
            pos = r.getEnd();
          }
        }
      }
    }

/** Maximum intersection of matches from current and previous search. */
    if (!matches.isEmpty()) {
      // Reselects the new match of the same item that overlaps the old one most. Ties keep the
      // earliest. If nothing overlaps, no match is selected.
      if (oldMatch != null) {
        int maxIndex = -1;
        int maxOverlap = 0;
        int index = -1;

        for (final SearchMatch m : matches) {
          index += 1;
          // Items are compared by identity.
          if (m.getItem() == oldMatch.getItem()) {
            final TextRange inter = m.getRange().intersect(oldMatch.getRange());
            if (inter.isNonEmpty() && maxOverlap < inter.getLength()) {
              maxOverlap = inter.getLength();
              maxIndex = index;
            }
          }
        }

        currentIndex = maxIndex;
      }
      else {
        currentIndex = -1;
      }
    }

    resetHostState();

    // Fires only when the count changes. Listeners that need every update must also react to the
    // text change.
    if (matches.size() != oldCount) {
      firePropertyChange("textSearchNumberMatches", oldCount, matches.size());
    }
  }

  @Override
  public JComponent[] createToolBarComponents(final JToolBar parent) {
    return createToolBarComponents(parent, parent.getComponentCount());
  }

  @Override
  public JComponent[] createToolBarComponents(final JToolBar parent, final int index) {
    final JTextField tf = new JTextField(0);
    tf.setMinimumSize(new Dimension(30, 8));
    tf.setMaximumSize(new Dimension(100, 32));
    tf.setPreferredSize(new Dimension(100, 32));
    // The field goes at the requested index and its button right after it.
    parent.add(tf, null, index);

    final JButton button = ToolBarAction.insertButton(parent, this, index + 1);
    // The original field colors are kept so the styler can restore them after marking a failed
    // search.
    final Color normalFg = tf.getForeground();
    final Color normalBg = tf.getBackground();
    tf.addActionListener(new ButtonClickForwarder(this, button));

    tf.addCaretListener(new SearchTextSyncListener(this, tf));

    tf.addKeyListener(new EscapeKeyClearer(this, tf));

    addPropertyChangeListener(new SearchFieldStyler(this, button, tf, normalFg, normalBg));

    host.getModel().getWindow().setPanelVisible(new MatchCounterPainter(this), false);
    host.getModel().getWindow().addViewListener(this);
    host.getModel().getWindow().setToolListener(this);

    final PopupMouseAdapter popupMouseAdapter = new PopupMouseAdapter(this);
    tf.addMouseListener(popupMouseAdapter);
    button.addMouseListener(popupMouseAdapter);

    tf.setToolTipText(button.getToolTipText());

    // Loads the current items once so a search works before the first view change.
    onViewChange(host.getModel().getWindow(), null);

    return new JComponent[] { tf, button };
  }

  final void showSettingsMenu(final Component sibling, final int x, final int y) {
    // No settings menu while the action is disabled.
    if (isEnabled()) {
      final String title = I18n.getString("pmtTextSearchSettings");
      final JPopupMenu pop = new JPopupMenu(title);
      pop.setLabel(title);

      pop.add(backwardSetting.createMenuItem(null));
      pop.add(caseSensitiveSetting.createMenuItem(null));
      pop.add(matchWordSetting.createMenuItem(null));

      pop.show(sibling, x, y);
    }
  }

  /**
   * Listens to changes of the settings.
   */
  private PropertyChangeListener        settingsListener;

  @Override
  public void onViewChange(final DocumentWindow w, final DrawElement newSelection) {
    reloadItems();
  }

  @Override
  public void handle(final DocumentWindow w) {
    reloadItems();
  }

  public void reloadItems() {
    // Items are grouped by text, so each distinct text is keyed once.
    itemsByGroup.clear();

    final Collection<TextSource> items = new LinkedList<>();
    host.getModel().collectTexts(items);
    for (final TextSource item : items) {
      Collection<TextSource> c = itemsByGroup.get(item.getText());
      if (c == null) {
        itemsByGroup.put(item.getText(), c = new LinkedList<>());
      }
      c.add(item);
    }

    updateMatches();
  }

  public void setSearchText(final String text) {
    // text must not be null. The event and the matching update happen only when the term actually
    // changes.
    if (!text.equals(searchText)) {
      final String oldText = searchText;
      searchText = text;
      firePropertyChange("textSearchText", oldText, searchText);
    }
  }

  /**
   * Reruns the search and returns the 1-based index of the carried-over selection, or 0 if none.
   */
  public int refreshPosition() {
    updateMatches();

    return currentIndex + 1;
  }

  public int getMatchCount() {
    return matches.size();
  }

  public void resetHostState() {
    host.getModel().getWindow().revalidate();
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  @Override
  public boolean isLocaleBound() {
    return true;
  }
}
