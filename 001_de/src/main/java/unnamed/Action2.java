package unnamed;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

/**
 * Frame whose position and size are kept in a preference.
 */
public abstract class Action2 extends JFrame {

	/**
	 * Places the frame at the bounds stored in the preference; without stored bounds it takes its
	 * preferred size, centred on {@code relativeTo} (on the screen for {@code null}). From then on
	 * the preference follows every move and resize of the frame.
	 *
	 * @param bounds     preference holding the frame bounds
	 * @param relativeTo component to centre on when no bounds are stored, or {@code null}
	 */
	protected void setupBounds(final WindowBoundsPreference bounds, final Component relativeTo) {
		if (!bounds.applyBounds(this)) {
			pack();
			setLocationRelativeTo(relativeTo);
		}
		// Each call adds another tracker, so calling this twice captures bounds twice per event.
		addComponentListener(new BoundsTracker(bounds));
	}

	/**
	 * Copies the frame bounds into the preference whenever the frame moves or changes size.
	 */
	private static final class BoundsTracker extends ComponentAdapter {
		private final WindowBoundsPreference bounds;

		BoundsTracker(final WindowBoundsPreference bounds) {
			this.bounds = bounds;
		}

		@Override
		public void componentMoved(final ComponentEvent e) {
			capture(e);
		}

		@Override
		public void componentResized(final ComponentEvent e) {
			capture(e);
		}

		private void capture(final ComponentEvent e) {
			// The cast holds because only setupBounds on a JFrame adds this private tracker.
			final JFrame frame = (JFrame) e.getComponent();
			// A maximized or iconified frame keeps the last normal bounds.
			if (frame.getExtendedState() == NORMAL) {
				bounds.captureBounds(frame);
			}
		}
	}
}
