/*
 * Shows heap use as "used/total" in a label, refreshed once a second by default while the label is
 * on screen. addNotify starts a thread that keeps posting updateMemoryDisplay to the event thread
 * until removeNotify clears active. Between 50 and 85 percent of the maximum heap, the background
 * blends from the normal color towards orange, and above that from orange towards red. The first
 * time the warn level is reached in a session, a balloon with the given component is shown, and
 * whether one was ever shown is kept in Preferences through loadPreferences and savePreferences.
 * Clicking the label requests a garbage collection.
 */
package de.torrino.ac.view.swing;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.i18n.I18n;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.MissingResourceException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.RoundedBalloonStyle;
import net.java.balloontip.utils.FadingUtils;

/**
 * Semi-generic memory usage display.
 *
 */
public class MemoryUsageDisplay extends JLabel {
	
	/** Time to wait between memory updates */
	private static final int MEMORY_UPDATE_WAIT_MS = 1000;
	/**
	 * Fractions of the maximum heap at which orange tinting and the red warning begin.
	 */
	private static final float MEMORY_PRE_WARN_LEVEL = 0.5f;
	private static final float MEMORY_WARN_LEVEL = 0.85f;
	private static final Color MEMORY_WARN_COLOR = Color.red;
	private static final Color MEMORY_PRE_WARN_COLOR = Color.orange;
	
	/**
	 * Preferences key that records whether the balloon was shown in some session.
	 */
	private static final String PREF_SHOWN_BEFORE = "MUD.BalloonShownBefore";
	
	// ------------------------------------------------------------------------
	
	static {
		I18n.addAppResourceBase("de.torrino.ac.view.swing.SwingBasicResourceBundle");
	}
	
	// ------------------------------------------------------------------------
	
	private static final long KILO = 1000;
	/**
	 * Unit prefixes for successive powers of 1000, starting at 1000^1, used by formatMem.
	 */
	private static final String[] PREFIXES = new String[] {
			"k", "M", "G", "T", "P", "E", "Z", "Y",
			"X", "W", "V", "U", "T", "S", "R", "Q"
	};
	
	private static final long serialVersionUID = -2226173635366611057L;
	
	// ------------------------------------------------------------------------
	
	@NotNull
	private Color memoryWarnColor = MEMORY_WARN_COLOR;
	@NotNull
	private Color memoryPreWarnColor = MEMORY_PRE_WARN_COLOR;
	
	@Nullable
	private final JComponent balloonTipComponent;
	/**
	 * Cleared by removeNotify, which ends the polling thread started in addNotify after its
	 * current sleep.
	 */
	private final AtomicBoolean active = new AtomicBoolean(false);
	/**
	 * Atomic because the polling thread reads it while setMemoryUpdateWaitMS may change it from
	 * another thread.
	 */
	private final AtomicLong memoryUpdateWaitMS;
	private final Runnable update = this::updateMemoryDisplay;
	
	/**
	 * The balloon auto-fades when it was seen before; these flags are combined in savePreferences.
	 */
	private boolean haveShownBalloonInPreviousSessions;
	private boolean haveShownBalloonInThisSession;
	
	// ------------------------------------------------------------------------
	
	public MemoryUsageDisplay() {
		this(null);
	}
	
	public MemoryUsageDisplay(@Nullable JComponent balloonTipComponent) {
		this(MEMORY_UPDATE_WAIT_MS, balloonTipComponent);
	}
	
	@SuppressWarnings("unused")
	public MemoryUsageDisplay(long memoryUpdateWaitMS) {
		this(memoryUpdateWaitMS, null);
	}
	
	public MemoryUsageDisplay(long memoryUpdateWaitMS, @Nullable JComponent balloonTipComponent) {
		this.balloonTipComponent = balloonTipComponent;
		setOpaque(true);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				System.gc();
			}
		});
		try {
			// The tooltip states the maximum heap; without the resource key the label simply has
			// no tooltip.
			setToolTipText(I18n.format("ttt.memory", formatMem(Runtime.getRuntime().maxMemory())));
		}
		catch (MissingResourceException ignore) {
			// Ignore, no tooltip then
		}
		if (memoryUpdateWaitMS <= 0) throw new IllegalArgumentException("memoryUpdateWaitMS has to be positive!");
		this.memoryUpdateWaitMS = new AtomicLong(memoryUpdateWaitMS);
	}
	
	// ------------------------------------------------------------------------
	
	/**
	 * Returns the time to wait between memory updates.
	 *
	 * @return the time to wait between memory updates
	 */
	@SuppressWarnings("WeakerAccess")
	public long getMemoryUpdateWaitMS() {
		return memoryUpdateWaitMS.get();
	}
	
	/**
	 * Sets the time to wait between memory updates.
	 *
	 * @param memoryUpdateWaitMS the time to wait between memory updates
	 */
	@SuppressWarnings("unused")
	public void setMemoryUpdateWaitMS(long memoryUpdateWaitMS) {
		if (memoryUpdateWaitMS <= 0) throw new IllegalArgumentException("duration has to be positive!");
		this.memoryUpdateWaitMS.set(memoryUpdateWaitMS);
	}
	
	@Override
	public void removeNotify() {
		active.set(false);
		super.removeNotify();
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
		active.set(true);
		// Each call starts a new polling thread; the display itself is only changed on the event
		// thread via invokeLater.
		new Thread(() -> {
			while (active.get()) {
				SwingUtilities.invokeLater(update);
				try {
					Thread.sleep(memoryUpdateWaitMS.get());
				}
				catch (InterruptedException ignore) {
					// ignore
				}
			}
		}).start();
	}
	
	public static String formatMem(long mem) {
		// Values below 1000 are printed without a prefix.
		if (mem < 1000) return Long.toString(mem);
		for (String pref : PREFIXES) {
			// fraction is only the three digits removed by this division; lower digits are
			// dropped, so results truncate rather than round.
			long fraction = mem % KILO;
			mem /= KILO;
			if (mem < KILO) {
				StringBuilder sb = new StringBuilder(16);
				sb.append(Long.toString(mem));
				// Below 10 two decimals are shown, 10 to 99 get one, from 100 upward none.
				// Example: 1,234,567 gives 1234 and fraction 567 under "k", then 1 and fraction
				// 234 under "M", giving "1.23M".
				if (mem < 10) {
					if (fraction > 0) {
						// The "0" pads fractions below 100, e.g. fraction 50 gives ".05".
						sb.append('.').append(fraction < 100 ? "0" : "").append(fraction / 10);
					}
				}
				else if (mem < 100 && fraction > 0) {
					sb.append('.').append(fraction / 100);
				}
				sb.append(pref);
				return sb.toString();
			}
		}
		return Long.toString(mem) + PREFIXES[PREFIXES.length - 1];
	}
	
	@NotNull
	public Color getMemoryWarnColor() {
		return memoryWarnColor;
	}
	
	@SuppressWarnings("unused")
	public void setMemoryWarnColor(@NotNull Color memoryWarnColor) {
		this.memoryWarnColor = memoryWarnColor;
	}
	
	@NotNull
	public Color getMemoryPreWarnColor() {
		return memoryPreWarnColor;
	}
	
	@SuppressWarnings("unused")
	public void setMemoryPreWarnColor(@NotNull Color memoryPreWarnColor) {
		this.memoryPreWarnColor = memoryPreWarnColor;
	}
	
	// ------------------------------------------------------------------------
	
	public void loadPreferences(@NotNull Preferences preferences) {
		haveShownBalloonInPreviousSessions = preferences.getBoolean(PREF_SHOWN_BEFORE, false);
	}
	
	public void savePreferences(@NotNull Preferences preferences) {
		if (balloonTipComponent != null) {
			// Without a balloon component nothing is written, so a stored true flag is left as it
			// is.
			preferences.putBoolean(PREF_SHOWN_BEFORE, haveShownBalloonInPreviousSessions | haveShownBalloonInThisSession);
		}
	}
	
	// ------------------------------------------------------------------------
	
	private void updateMemoryDisplay() {
		final Runtime rt = Runtime.getRuntime();
		final long max = rt.maxMemory();
		final long total = rt.totalMemory();
		// Used memory counts only the allocated heap, while the warn levels compare it with the
		// maximum heap.
		final long used = total - rt.freeMemory();
		setText(formatMem(used) + '/' + formatMem(total));
		if (used >= max * MEMORY_WARN_LEVEL) {
			// The balloon appears at most once per session, the first time the warn level is
			// reached.
			if (!haveShownBalloonInThisSession && balloonTipComponent != null) {
				haveShownBalloonInThisSession = true;   // Remember we have shown it already
				showBalloon();
			}
			final float sWarn = (float) used / max;
			// sOther goes from 0 at the warn level to 1 at the maximum, e.g. 92.5 percent used
			// gives 0.5, an even mix of warn and pre-warn colors.
			final float sOther = (sWarn - MEMORY_WARN_LEVEL) / (1f - MEMORY_WARN_LEVEL);
			final float sPreWarn = 1f - sOther;
			// Dividing by 255.01 instead of 255 keeps each float component below 1.0, the upper
			// limit of the float Color constructor.
			setBackground(new Color(
					(sOther * memoryWarnColor.getRed() + sPreWarn * memoryPreWarnColor.getRed()) / 255.01f,
					(sOther * memoryWarnColor.getGreen() + sPreWarn * memoryPreWarnColor.getGreen()) / 255.01f,
					(sOther * memoryWarnColor.getBlue() + sPreWarn * memoryPreWarnColor.getBlue()) / 255.01f));
		}
		else if (used >= max * MEMORY_PRE_WARN_LEVEL) {
			final float sPreWarn = (float) used / max;
			// Example: 75 percent used gives (0.75 - 0.5) / 0.5 = 0.5, halfway from the inherited
			// color to the pre-warn color.
			final float sOther = (sPreWarn - MEMORY_PRE_WARN_LEVEL) / (1f - MEMORY_PRE_WARN_LEVEL);
			final float sOrigin = 1f - sOther;
			// Blend from the inherited background, not from the color set by the previous update.
			setBackground(null);
			final Color c = getBackground();
			setBackground(new Color(
					(sOther * memoryPreWarnColor.getRed() + sOrigin * c.getRed()) / 255.01f,
					(sOther * memoryPreWarnColor.getGreen() + sOrigin * c.getGreen()) / 255.01f,
					(sOther * memoryPreWarnColor.getBlue() + sOrigin * c.getBlue()) / 255.01f));
		}
		else {
			setBackground(null);
		}
	}
	
	private void showBalloon() {
		SwingUtilities.invokeLater(() -> {
			RoundedBalloonStyle style = new RoundedBalloonStyle(5, 5, Color.white, Color.black);
			final BalloonTip tip = new BalloonTip(this, balloonTipComponent, style, true);
			// A user who has seen the balloon before gets it faded out and closed once the timer
			// first fires after 10 seconds; otherwise it stays open.
			if (haveShownBalloonInPreviousSessions) {
				// Have shown balloon before. Okay. Fade out after some time...
				Timer closeTimer = new Timer(5000,
						e -> FadingUtils.fadeOutBalloon(tip, _e -> tip.closeBalloon(), 1000, 20)
				);
				closeTimer.setInitialDelay(10000);
				closeTimer.start();
			}
		});
	}
	
}
