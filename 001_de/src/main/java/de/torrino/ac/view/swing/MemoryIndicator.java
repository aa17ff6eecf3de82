package de.torrino.ac.view.swing;

import de.torrino.i18n.I18n;

import java.awt.Color;
import java.util.MissingResourceException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Label showing used and total heap, coloured by how close usage is to the maximum; a click
 * requests garbage collection.
 */
public class MemoryIndicator extends JLabel {
  /**
   * Make the resources available
   */
  static {
    // Loads the bundle holding the tooltip text used in the constructor.
    I18n.addResourceBundle("de.torrino.app.swing.CaffViewerResourceBundle");
  }

  // the warning color
  private static final Color warningColor = Color.red;

  // the critical color
  private static final Color criticalColor = Color.orange;

  // the unit prefixes
  private static final String [] UNIT_PREFIXES = {"k", "M", "G", "T", "P", "E", "Z", "Y", "X", "W", "V", "U", "T", "S", "R", "Q"};

  // Color for use if between high and midvalue
  private Color highColor = warningColor;

  // Color for use if between mid and low value
  private Color midColor = criticalColor;

  // The owner of a balloon to be displayed when >= 85% of memory are used
  final JComponent balloonOwner;

  // Are we running?
  final AtomicBoolean running = new AtomicBoolean(false);

  // The update interval in milliseconds
  final AtomicLong updateIntervalMs;

  // Updating Task
  final Runnable updateTask = new MemoryRefreshTask(this);

  // Balloon has been shown in an earlier session
  boolean balloonShownBefore;

  // Balloon has been shown in this session
  private boolean balloonShown;

  /**
   * Create a memory indicator. Clicking it triggers a garbage collection.
   * <p>The update interval defaults to 1 second.</p>
   */
  public MemoryIndicator() {
    this(null);
  }

  /**
   * Create a memory indicator. Clicking it triggers a garbage collection.
   * <p>The update interval defaults to 1 second.</p>
   *
   * @param balloonOwner The panel or dialog to show a balloon tip
   */
  public MemoryIndicator(JComponent balloonOwner) {
    this(1000, balloonOwner);
  }

  /**
   * Create a memory indicator. Clicking it triggers a garbage collection.
   *
   * @param memoryUpdateWaitMS The number of milliseconds to wait before updating memory indication
   * @param component          The component to display a balloon tip if memory is running critical
   */
  public MemoryIndicator(final long memoryUpdateWaitMS, final JComponent component) {
    balloonOwner = component;
    setOpaque(true);

    addMouseListener(new GcClickListener(this));
    // Determine initial tooltip
    try {
      // A missing tooltip resource only leaves the label without a tooltip.
      setToolTipText(I18n.getFormattedString("ttt.memory", formatBytes(Runtime.getRuntime().maxMemory())));
    } catch (MissingResourceException e) {
      // ignore this error
    }
    // The interval must be positive, otherwise the polling thread would not pause between updates.
    if (memoryUpdateWaitMS <= 0) {
      throw new IllegalArgumentException("memoryUpdateWaitMS has to be positive!");
    }
    updateIntervalMs = new AtomicLong(memoryUpdateWaitMS);
  }

  @Override
  public void removeNotify() {
    // Clearing the flag ends the polling thread after its current sleep.
    running.set(false);
    super.removeNotify();
  }

  @Override
  public void addNotify() {
    // Each time the label is added to a hierarchy, a new polling thread starts while the flag
    // stays set.
    super.addNotify();
    running.set(true);
    new Thread(new MemoryPollingTask(this)).start();

  }

  /**
   * Format a number of bytes as a human readable byte count.
   * This contains a number and one prefix letter (e.g. "12k")
   *
   * @param bytes the byte count
   * @return a String representing the bytes
   */
  public static String formatBytes(long bytes) {
    String result;
    // Values below 1000 are shown as a plain count without prefix.
    if (bytes < 1000) result = Long.toString(bytes);
    else {
      // Divides by 1000 per prefix, so prefixes are decimal; 1536000 gives "1.53M" and 45600 gives
      // "45.6k".
      for (String unitPrefix : UNIT_PREFIXES) {
        long remainder = bytes % 1000;
        bytes /= 1000;
        if (bytes < 1000) {
          StringBuilder b = new StringBuilder(16);
          b.append(Long.toString(bytes));
          // Below 10 two decimals are shown, below 100 one, and from 100 on none.
          if (bytes < 10) {
            if (remainder > 0) {
              b.append('.');
              if (remainder < 100) {
                b.append('0');
              }
              b.append(remainder / 10);
            }
          } else if (bytes < 100) {
            if (remainder > 0) {
              b.append('.').append(remainder / 100);
            }
          }
          b.append(unitPrefix);
          result = b.toString();
          return result;
        }
      }
      // Reached only when the value stays at or above 1000 after every prefix; the last prefix is
      // then used.
      result = Long.toString(bytes) + UNIT_PREFIXES[UNIT_PREFIXES.length - 1];
    }
    return result;
  }

  /**
   * Load our state from the preferences
   *
   * @param preferences the preferences to use
   */
  public void loadPreferences(Preferences preferences) {
    balloonShownBefore = preferences.getBoolean("MUD.BalloonShownBefore", false);
  }

  /**
   * Save our state to the preferences
   *
   * @param preferences the preferences to use
   */
  public void savePreferences(Preferences preferences) {
    // The flag is stored only when a balloon owner exists, since only then can a balloon appear.
    if (balloonOwner != null) {
      preferences.putBoolean("MUD.BalloonShownBefore", balloonShownBefore | balloonShown);
    }
  }

  final void refreshMemory() {
    Runtime rt = Runtime.getRuntime();
    long maxMem = rt.maxMemory();
    long totMem = rt.totalMemory();
    long usdMem = totMem - rt.freeMemory();
    setText(formatBytes(usdMem) + "/" + formatBytes(totMem));
    // From 85% of the maximum heap the balloon is shown once per session and the colour blends
    // from mid toward high colour.
    if (usdMem >= maxMem * .85f) {
      if (!balloonShown && balloonOwner != null) {
        balloonShown = true;
        showBalloon();
      }
      // x is 0 at 85% and 1 at full heap; for example 92.5% gives x = 0.5.
      float x = (usdMem / (float) (maxMem) - .85f) / (1f - .85f);
      float y = 1 - x;
      // Dividing by 255.01 rather than 255 keeps each float component below 1.
      setBackground(new Color((highColor.getRed() * x + midColor.getRed() * y) / 255.01f,
                              (highColor.getGreen() * x + midColor.getGreen() * y) / 255.01f,
                              (highColor.getBlue() * x + midColor.getBlue() * y) / 255.01f));
    } else if (usdMem >= maxMem * .5f) {
      // Between 50% and 85% the current background blends toward the mid colour; a is 0 at 50% and
      // 1 at 85%.
      float a = (usdMem / (float) (maxMem) - .5f) / (.85f - .5f);
      float b = 1 - a;
      Color c = getBackground();
      setBackground(new Color((c.getRed() * b + midColor.getRed() * a) / 255.01f,
                              (c.getGreen() * b + midColor.getGreen() * a) / 255.01f,
                              (c.getBlue() * b + midColor.getBlue() * a) / 255.01f));
    } else {
      // Below half of the maximum the background falls back to the default.
      setBackground(null);
    }
  }

  /**
   * Display a little balloon above the object
   */
  private void showBalloon() {
    // Show balloon as soon as possible
    SwingUtilities.invokeLater(new BalloonShowTask(this));
  }
}
