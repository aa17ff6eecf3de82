package unnamed;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Split pane which can take its divider position from a stored setting and keeps it there.
 */
public class RestorableSplitPane extends JSplitPane {

	public RestorableSplitPane(int orientation) {
		super(orientation);
	}

	/**
	 * Take the divider position from a setting and keep it there when it changes.
	 *
	 * @param setting      divider position, negative if not yet stored
	 * @param defaultRatio divider ratio used while the setting holds no position
	 */
	public void restoreDivider(final ObservableSetting setting, final double defaultRatio) {
		final int position = setting.getValue();
		if (position >= 0) {
			setDividerLocation(position);
		} else {
			// A ratio needs the pane's size, which is known only after layout.
			SwingUtilities.invokeLater(() -> setDividerLocation(defaultRatio));
		}
		// The listener is added after the immediate restore, so that value is not written back.
		// The deferred ratio move and every later move are stored.
		addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, evt -> setting.setIntValue(getDividerLocation()));
	}
}
